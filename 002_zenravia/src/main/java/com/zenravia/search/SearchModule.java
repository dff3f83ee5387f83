package com.zenravia.search;

import com.anthonyeden.lib.config.Configuration;

import java.util.HashMap;
import java.util.Map;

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

    protected Map fieldActions;

    //========================================================================
 
    public void init(SiteContext site, Configuration configuration)
            throws Exception {}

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
