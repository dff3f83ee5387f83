/*
 * Adapts a Command to the action interface. execute builds the parameters from the configuration's
 * children, then lays the request parameters over them, so a request parameter wins over a
 * configured one with the same name. It wraps the session and the request's objects in a
 * SessionState, hands the site to the command and runs it. It then copies the entries the command
 * returns into the context. One command instance serves every call of this action, and its site is
 * set again on each call.
 */
package com.zenravia.action;

import com.anthonyeden.lib.config.Configuration;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.syrator.SiteContext;
import org.syrator.SyraTorContext;
import org.syrator.action.Action;

/**
 * Runs a Command on the request: the parameters are the action configuration's child values
 * overlaid with the request parameters, the state is the session, and the entries the command
 * returns are put into the context.
 */
public class CommandAction implements Action {

    protected Command fieldCommand;
    protected String fieldDescription;

    public CommandAction(Command inCommand) {
        fieldCommand = inCommand;
    }

    public Command getCommand() {
        return fieldCommand;
    }

    public String getDescription() {
        return fieldDescription;
    }

    public void setDescription(String inDescription) {
        fieldDescription = inDescription;
    }

    public void execute(SyraTorContext inContext, Configuration inConfiguration) throws Exception {
        SiteContext site = (SiteContext) inContext.get("site");
        HttpServletRequest request = (HttpServletRequest) inContext.get("request");

        Map parameters = new HashMap();
        if (inConfiguration != null) {
            Iterator iter = inConfiguration.getChildren().iterator();
            while (iter.hasNext()) {
                Configuration child = (Configuration) iter.next();
                // Configured values are plain Strings keyed by child element name.
                parameters.put(child.getName(), child.getValue());
            }
        }
        if (request != null) {
            Enumeration names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String[] values = request.getParameterValues(name);
                // One value becomes a String and a repeated one a String[], as Command documents.
                // For example, ?a=1&a=2 gives {"1","2"}. The entry replaces a configured value of
                // the same name.
                parameters.put(name, (values.length == 1) ? (Object) values[0] : values);
            }
        }

        Map extras = new HashMap();
        extras.put("context", inContext);
        extras.put("request", request);
        extras.put("response", inContext.get("response"));
        extras.put("user", inContext.get("user"));
        extras.put("site", site);
        // Creates a session when there is none. Without a request, SessionState falls back to a
        // local map that lasts only for this call.
        HttpSession session = (request == null) ? null : request.getSession(true);

        // Set before execute because commands reach the site through getSiteContext.
        fieldCommand.setSiteContext(site);
        Map result = fieldCommand.execute(parameters, new SessionState(session, extras));
        // A null result means there is nothing to add to the context.
        if (result != null) {
            Iterator iter = result.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys are cast to String; a later entry overwrites an existing context value of
                // the same name.
                inContext.put((String) entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The session's attributes as a map, with the request's objects on top; without a session
     * (at startup) a plain map stands in for it.
     */
    protected static class SessionState extends AbstractMap {

        protected HttpSession fieldSession;
        protected Map fieldExtras;
        /**
         * Used only when there is no session.
         */
        protected Map fieldLocal = new HashMap();

        protected SessionState(HttpSession inSession, Map inExtras) {
            fieldSession = inSession;
            fieldExtras = inExtras;
        }

        public Object get(Object inKey) {
            // Extras shadow session attributes with the same key. A put under such a key still
            // reaches the session, but get keeps returning the extra.
            if (fieldExtras.containsKey(inKey)) {
                return fieldExtras.get(inKey);
            }
            return (fieldSession == null) ? fieldLocal.get(inKey) : fieldSession.getAttribute((String) inKey);
        }

        public Object put(Object inKey, Object inValue) {
            // The old value comes from get(), so for a shadowed key it is the extra rather than
            // the session value.
            Object old = get(inKey);
            if (fieldSession == null) {
                fieldLocal.put(inKey, inValue);
            } else {
                fieldSession.setAttribute((String) inKey, inValue);
            }
            return old;
        }

        public Object remove(Object inKey) {
            Object old = get(inKey);
            if (fieldSession == null) {
                fieldLocal.remove(inKey);
            } else {
                fieldSession.removeAttribute((String) inKey);
            }
            return old;
        }

        public boolean containsKey(Object inKey) {
            // True only for non-null values; a key mapped to null reads as absent.
            return get(inKey) != null;
        }

        public Set entrySet() {
            // Builds a snapshot, with the extras applied last so that they override. Changing the
            // returned set does not write through to the session.
            Map all = new HashMap(fieldLocal);
            if (fieldSession != null) {
                Enumeration names = fieldSession.getAttributeNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    all.put(name, fieldSession.getAttribute(name));
                }
            }
            all.putAll(fieldExtras);
            return new HashSet(all.entrySet());
        }
    }
}
