package com.zenravia.search;

import com.anthonyeden.lib.config.Configuration;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.syrator.SyraTorContext;
import org.syrator.SiteContext;
import org.syrator.action.Action;

/**
 *  Our Lucene search action. As is, it searches for a
 *  phrase in an index in a static location (see execute()).
 *  Output is placed in an Iterator in the SyraTorContext.
 */

public class SearchAction 
            implements Action {

    //========================================================================

    /** The description of this Action. */
    protected String fieldDescription;

    //========================================================================

    /**
     * Set the description of this API method.
     * 
     * @param inDesc The description of this API method.
     */
    public void setDescription(String inDesc) {

	fieldDescription = inDesc;
    }


    /**
     * Get the description of this Action.
     * 
     * @return The description of this Action.
     */
    public String getDescription() {

	return fieldDescription;
    }

    /**
     * Perform the Lucene search.
     * 
     * TODO: Allow for cmd line specification of fields to search on.
     *
     * @param inQuery the string of items to search for
     * @param searcher the lucene searcher object
     */
    public Iterator search(String inQuery, Searcher searcher) throws Exception {
        try {

            Analyzer analyzer = new StandardAnalyzer();
            if (inQuery == null || inQuery.length()==0) {
                return null;
            }

            Query query = QueryParser.parse(inQuery, "contents", analyzer);
	    System.out.println("Searching for: " + query.toString("contents"));
    
	    Hits hits = searcher.search(query);
	    System.out.println(hits.length() + " total matching documents");
    
	    return new HitIterator(hits);
        } catch (Exception e) {
            System.out.println(" caught a " + e.getClass() +
            "\n with message: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Perform the Lucene search, accessing the SyraTorContext and
     * the Configuration from SyraTor to get the apropriate arguments
     * for search.
     * 
     * @see SyraTorContext
     * @param context a SyraTorContext
     * @param configuration the configuration from SyraTor
     */
    public void execute(SyraTorContext context, Configuration configuration)
		throws Exception {

        HttpServletRequest req = 
                (HttpServletRequest)context.get("request");

        String q = req.getParameter("query");

        // the index is looked for under the site root
        String path = ((SiteContext) context.get("site")).getRoot().getAbsolutePath();

        Searcher searcher = new IndexSearcher(path + "/search/index");
        Iterator hits = search(q, searcher);
  	context.put("hits", hits);
        context.put("searcher", searcher);

    }

}
