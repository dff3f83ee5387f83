package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.log.LogManager;
import com.anthonyeden.lib.log.Logger;
import com.zenravia.web.Browser;
import com.zenravia.web.Version;
import com.zenravia.web.VersionComparator;

import org.syrator.Page;
import org.syrator.SiteContext;

/**
 * Picks a page editor name. A "pageEditor" value in the page configuration wins. Otherwise HTML
 * and XML pages get an editor suited to the browser, and any other type gets the configured
 * default.
 */
public class DefaultPageEditorSelector implements PageEditorSelector {

    protected String fieldDefaultEditorName;

    private static Logger log = LogManager.getLogger(EditablePageWrapper.class.getName());



    public DefaultPageEditorSelector() {
    }

    public void loadConfiguration(Configuration inConfig) {
        setDefaultEditorName(inConfig.getChildValue("default-editor"));

    }

    public String getDefaultEditorName() {
        return fieldDefaultEditorName;
    }

    public void setDefaultEditorName(String inEditorName) {
        fieldDefaultEditorName = inEditorName;
    }

    public String getPageEditor(SiteContext inSite, Browser inBrowser, String inPath) throws Exception {
        Page page = inSite.getPageManager().getPage(inPath);
        // Get an identified editor.
        String editorName = page.getConfigurationChildValue("pageEditor");
        if (editorName != null) {
            return editorName;
        }
        // Choose an editor based on browser information
        editorName = getDefaultEditorName();
        String mimeType = inSite.getMimeTypeMap().getPathMimeType(page.getContentFile().getName());
        int browserType = inBrowser.getBrowserType();
        int platformType = inBrowser.getPlatformType();
        Version browserVersion = new Version(inBrowser.getVersion());
        Version version5 = new Version("5.0");
        Version version5_5 = new Version("5.5");
        Version version1_3a = new Version("1.3a");
        VersionComparator comparator = new VersionComparator();

        // browser type 1: Internet Explorer, 3: Mozilla; platform type 1: Windows
        if ("text/html".equalsIgnoreCase(mimeType)) {
            // HTML: Windows browser type 1 at version 5.0 or later gets IEHTMLEditor, and browser
            // type 3 at 1.3a or later gets MozHTMLEditor. Every other browser falls back to the
            // plain-text editor, never to the default.
            if (browserType == 1
                && platformType == 1
                && comparator.compare(browserVersion, version5) >= 0) {
                editorName = "IEHTMLEditor";
            } else if (
                browserType == 3
                    && comparator.compare(browserVersion, version1_3a) >= 0) {
                editorName = "MozHTMLEditor";
            } else {
                editorName = "TextHTMLEditor";
            }
        } else if ("text/xml".equalsIgnoreCase(mimeType)) {
            // XML: browser type 1 on Windows needs version 5.5 or later, and browser type 3
            // qualifies at any version. Other browsers keep the configured default.
            if (
                (browserType == 1
                    && platformType == 1
                    && comparator.compare(browserVersion, version5_5) >= 0)
                    || browserType == 3) {
                editorName = "XMLEditor";
            }
        }
        log.debug("Selected PageEditor: " + editorName);
        return editorName;
    }

}
