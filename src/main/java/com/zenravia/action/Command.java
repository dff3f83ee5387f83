package com.zenravia.action;

import com.zenravia.WSPException;

import java.util.Map;

import org.syrator.SiteContext;

/**
 * A unit of work run by a CommandAction.
 */
public interface Command {

    void setSiteContext(SiteContext inSiteContext);

    /**
     * @param inParameters the request parameters (a String each, a String[] where a parameter
     *        repeats), over the values of the action's configuration
     * @param inState the session's attributes, with "context", "request", "response", "user" and
     *        "site" of the request besides; what is put in it stays in the session
     * @return entries to put into the page context (e.g. "forward"), or null
     */
    Map execute(Map inParameters, Map inState) throws WSPException;
}
