package org.syrator.action;

import com.anthonyeden.lib.config.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SiteContext;
import org.syrator.SyraTorContext;
import org.syrator.util.URLUtilities;

/**
 * Holds the site's actions by name and the startup, global, path and shutdown actions that the
 * site configuration lists.
 */
public class ActionManager {

    private static Log log = LogFactory.getLog(ActionManager.class);

    protected SiteContext fieldSiteContext;
    protected Map fieldActions = new HashMap();
    protected List fieldStartupActions = new ArrayList();
    protected List fieldGlobalActions = new ArrayList();
    protected List fieldShutdownActions = new ArrayList();
    /** path pattern -> List of ActionWrapper, in the order of the configuration */
    protected Map fieldPathActions = new java.util.LinkedHashMap();

    public ActionManager(SiteContext inSiteContext) {
        fieldSiteContext = inSiteContext;
    }

    public void addAction(String inName, Action inAction) {
        fieldActions.put(inName, inAction);
    }

    public Action getAction(String inName) {
        return (Action) fieldActions.get(inName);
    }

    /**
     * Reads the startup-action, global-action, path-action and shutdown-action elements; each
     * names an action by its "name" attribute and is run with its own element as configuration.
     */
    public void loadConfiguration(Configuration inConfig) throws Exception {
        addWrappers(inConfig, "startup-action", fieldStartupActions);
        addWrappers(inConfig, "global-action", fieldGlobalActions);
        addWrappers(inConfig, "shutdown-action", fieldShutdownActions);
        Iterator iter = inConfig.getChildren("path-action").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            String path = config.getAttribute("path");
            List wrappers = (List) fieldPathActions.get(path);
            if (wrappers == null) {
                wrappers = new ArrayList();
                fieldPathActions.put(path, wrappers);
            }
            wrappers.add(createActionWrapper(config));
        }
    }

    protected void addWrappers(Configuration inConfig, String inElementName, List inList) throws Exception {
        Iterator iter = inConfig.getChildren(inElementName).iterator();
        while (iter.hasNext()) {
            inList.add(createActionWrapper((Configuration) iter.next()));
        }
    }

    /**
     * @param inConfig an element whose "name" attribute names a known action
     */
    public ActionWrapper createActionWrapper(Configuration inConfig) throws Exception {
        String name = inConfig.getAttribute("name");
        Action action = getAction(name);
        if (action == null) {
            throw new Exception("No action named \"" + name + "\"");
        }
        return new ActionWrapper(action, inConfig);
    }

    public void executeStartupActions() throws Exception {
        executeAll(fieldStartupActions, createSiteContext());
    }

    public void executeShutdownActions() throws Exception {
        executeAll(fieldShutdownActions, createSiteContext());
    }

    public void executeGlobalActions(SyraTorContext inContext) throws Exception {
        executeAll(fieldGlobalActions, inContext);
    }

    /**
     * Runs the actions of every path pattern that matches the path.
     */
    public void executePathActions(String inPath, SyraTorContext inContext) throws Exception {
        Iterator iter = fieldPathActions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (URLUtilities.matches((String) entry.getKey(), inPath)) {
                executeAll((List) entry.getValue(), inContext);
            }
        }
    }

    /**
     * Runs the named action, as asked for by a request parameter, with no configuration.
     */
    public void execute(String inActionName, String inPath, SyraTorContext inContext) throws Exception {
        Action action = getAction(inActionName);
        if (action == null) {
            log.warn("No action named \"" + inActionName + "\" for " + inPath);
            return;
        }
        log.debug("Executing action " + inActionName + " on " + inPath);
        action.execute(inContext, null);
    }

    protected void executeAll(List inWrappers, SyraTorContext inContext) throws Exception {
        Iterator iter = inWrappers.iterator();
        while (iter.hasNext()) {
            ((ActionWrapper) iter.next()).execute(inContext);
        }
    }

    /**
     * A context for actions that run outside any request.
     */
    protected SyraTorContext createSiteContext() {
        SyraTorContext context = new SyraTorContext(this);
        context.put("site", fieldSiteContext);
        return context;
    }
}
