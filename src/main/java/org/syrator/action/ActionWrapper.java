/*
 * Binds one action to the configuration element that named it, so that every run passes that same
 * element; ActionManager builds these for startup, global, shutdown, path and page actions.
 */
package org.syrator.action;

import com.anthonyeden.lib.config.Configuration;

import org.syrator.SyraTorContext;

/**
 * An action together with the configuration it is run with.
 */
public class ActionWrapper {

    protected Action fieldAction;
    protected Configuration fieldConfiguration;

    public ActionWrapper(Action inAction, Configuration inConfiguration) {
        fieldAction = inAction;
        fieldConfiguration = inConfiguration;
    }

    public Action getAction() {
        return fieldAction;
    }

    public Configuration getConfiguration() {
        return fieldConfiguration;
    }

    public void execute(SyraTorContext inContext) throws Exception {
        // The stored element is the action's configuration.
        fieldAction.execute(inContext, fieldConfiguration);
    }
}
