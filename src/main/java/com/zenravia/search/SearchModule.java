package com.zenravia.search;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

import org.syrator.SyraTorModule;
import org.syrator.SiteContext;

/** 
 * This class implements the Lucene search capabilties in WSP.
 * It creates a SyraTor Module that makes available for use
 * the SearchAction lucene search action.
 *
 * @see SearchAction
 */
public class SearchModule implements SyraTorModule {

    //========================================================================

    private static final Log log = LogFactory.getLog(SearchModule.class);

    protected Map fieldActions;

    //========================================================================
 
    /**
     * Builds the index that {@link SearchAction} opens, site root + "/search/index", from the
     * site's pages (html, htm, txt and xml files under the page root, WEB-INF left out and pages
     * that need a view permission too): fields "path" (site path), "title" (the page's title
     * property, else its path) and "contents" (its text without markup).
     */
    public void init(SiteContext site, Configuration configuration)
            throws Exception {
        String index = site.getRoot().getAbsolutePath() + "/search/index";
        log.info("Indexing the site's pages into " + index);
        IndexWriter writer = new IndexWriter(index, new StandardAnalyzer(), true);
        try {
            indexPages(writer, site.getRealPageRoot(), "");
            writer.optimize();
        } finally {
            writer.close();
        }
    }

    protected void indexPages(IndexWriter inWriter, File inDir, String inPath) throws Exception {
        File[] files = inDir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String path = inPath + "/" + files[i].getName();
            if (files[i].isDirectory()) {
                if (!path.equals("/WEB-INF") && !path.equals("/search")) {
                    indexPages(inWriter, files[i], path);
                }
                continue;
            }
            if (!path.matches(".*\\.(html|htm|txt|xml)")) {
                continue;
            }
            String title = path;
            File xconf = new File(files[i].getPath() + ".xconf");
            if (xconf.exists()) {
                Configuration pageConfig = new Configuration(xconf);
                if (pageConfig.getChild("view-permission") != null) {
                    continue;
                }
                Iterator iter = pageConfig.getChildren("property").iterator();
                while (iter.hasNext()) {
                    Configuration property = (Configuration) iter.next();
                    if ("title".equalsIgnoreCase(property.getAttribute("name"))) {
                        title = property.getValue();
                    }
                }
            }
            String text = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
            Document doc = new Document();
            doc.add(Field.Keyword("path", path));
            doc.add(Field.Text("title", title));
            doc.add(Field.UnStored("contents", text.replaceAll("<[^>]*>", " ")));
            inWriter.addDocument(doc);
        }
    }

    public String getDescription() { 
        return "Search Module";
    }

    public Map getDefinedActions() {
        if(fieldActions == null) {

            fieldActions = new HashMap(3);

            // define actions
            SearchAction action = new SearchAction();

            action.setDescription("getSearchHits");
            fieldActions.put("getSearchHits", action);
        }

        return fieldActions;
    }

    public void destroy() {}

    //========================================================================

}
