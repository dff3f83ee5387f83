/*
 * Base class for actions that need the servlet request and response. execute takes them from the
 * context's "request" and "response" entries and passes them to doExecute, which subclasses
 * implement.
 */
package com.zenravia.action;

import com.anthonyeden.lib.config.Configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.syrator.SyraTorContext;
import org.syrator.action.Action;

/**
 * An action that works on the servlet request and response of the context.
 */
public abstract class HTTPAction implements Action {

    protected String fieldDescription;

    public String getDescription() {
        return fieldDescription;
    }

    public void setDescription(String inDescription) {
        fieldDescription = inDescription;
    }

    public void execute(SyraTorContext inContext, Configuration inConfiguration) throws Exception {
        // A missing entry arrives as null. An entry of another type fails the cast with
        // ClassCastException before doExecute runs.
        doExecute(inContext, inConfiguration, (HttpServletRequest) inContext.get("request"),
            (HttpServletResponse) inContext.get("response"));
    }

    public abstract void doExecute(SyraTorContext inContext, Configuration inConfiguration,
        HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception;
}
