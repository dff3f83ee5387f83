package com.zenravia.modules.soapclient;

import com.anthonyeden.lib.config.Configuration;

import java.util.Iterator;
import java.util.Map;

import org.syrator.SyraTorContext;
import org.syrator.action.Action;

/**
 * The <code>load-services</code> action: puts each web service of its
 * {@link SOAPClientModule SOAPClientModule} into the context under the service's name,
 * so that a page can call it.
 */
public class LoadServicesAction implements Action {

    /** The module whose services are loaded. */
    protected SOAPClientModule fieldModule;

    /** The description of this Action. */
    protected String fieldDescription;

    public LoadServicesAction(SOAPClientModule inModule) {
        fieldModule = inModule;
    }

    public void execute(SyraTorContext inContext, Configuration inConfiguration) throws Exception {
        Iterator iter = fieldModule.getServices().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            inContext.put((String) entry.getKey(), entry.getValue());
        }
    }

    public String getDescription() {
        return fieldDescription;
    }

    public void setDescription(String inDescription) {
        fieldDescription = inDescription;
    }
}
