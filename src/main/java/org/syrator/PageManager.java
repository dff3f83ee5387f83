package org.syrator;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.syrator.page.DefaultPage;

/**
 * Makes the Page of a site path from the page-type element of its extension (attribute
 * "extension") and the page's own configuration file, the path with ".xconf" added under the
 * page root.
 */
public class PageManager {

    public static final String PAGE_CONFIG_SUFFIX = ".xconf";

    protected SiteContext fieldSiteContext;
    protected Map fieldPageTypes = new HashMap();

    public PageManager(SiteContext inSiteContext) {
        fieldSiteContext = inSiteContext;
    }

    public void loadConfiguration(Configuration inConfig) {
        Iterator iter = inConfig.getChildren("page-type").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            fieldPageTypes.put(config.getAttribute("extension"), config);
        }
    }

    public Page getPage(String inPath) throws Exception {
        String path = inPath.startsWith("/") ? inPath : "/" + inPath;
        String pageName = path.substring(path.lastIndexOf('/') + 1);
        int dot = pageName.lastIndexOf('.');
        String pageType = (dot < 0) ? "" : pageName.substring(dot + 1).toLowerCase();

        File configFile = getConfigurationFile(path);
        Configuration config = configFile.exists() ? new Configuration(configFile) : null;
        return new DefaultPage(fieldSiteContext, path, pageName, pageType, config,
            (Configuration) fieldPageTypes.get(pageType));
    }

    /**
     * The configuration file of a page, e.g. PAGEROOT/docs/a.html.xconf for "/docs/a.html".
     */
    public File getConfigurationFile(String inPath) {
        return new File(fieldSiteContext.getRealPageRoot(), inPath + PAGE_CONFIG_SUFFIX);
    }
}
