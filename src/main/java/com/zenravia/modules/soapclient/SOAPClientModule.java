package com.zenravia.modules.soapclient;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.WSPException;
import com.zenravia.xml.soap.SOAPClient;
import com.zenravia.xml.soap.SOAPClientException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.syrator.SyraTorModule;
import org.syrator.SiteContext;

/**
 * This module allows a website administrator to specify web services that may be used by 
 * other actions, commands, etc.  Each service is defined using a <code>&lt;web-service&gt;</code>
 * element in the module configuration file.  This element must have a <code>name</code> attribute,
 * and <i>either</i> a <code>&lt;stub&gt;</code> child <i>or</i> a <code>&lt;generate-proxy&gt;</code>
 * child.<br>
 * <br>
 * A <code>&lt;stub&gt;</code> should have a <code>classname</code> attribute specifying the
 * fully qualified class name of the stub class to load.<br>
 * <br>
 * If <code>&lt;generate-proxy&gt;</code> is used, it should have a <code>classname</code>
 * attribute specifying the fully qualified class name of the remote interface.  It should
 * also have a <code>&lt;soap-server-url&gt;</code> child element and an <code>&lt;object-uri&gt;</code>
 * child element.  These elements are described in {@link SOAPClient}.
 * 
 * <br>
 * <br>
 * 
 * Once the module is configured and running, an instance of the service is fetched by 
 * calling {@link #getServices() getServices()}.<br>
 * <br>
 * The module also defines the <code>load-services</code> action.
 *
 */
public class SOAPClientModule implements SyraTorModule {

    //=========================================================================
    
    /** Map mapping Action names to Action objects. */
    protected Map fieldActions;
    
    /** Map mapping service names to service objects. */
    protected Map fieldServices;

    //=========================================================================
    
    /**
     * @see org.syrator.SyraTorModule#getDescription()
     */
    public String getDescription() {
        return "Soap Client";
    }

    
    /**
     * @see org.syrator.SyraTorModule#init(org.syrator.SiteContext, Configuration)
     */
    public void init(SiteContext site, Configuration configuration) throws Exception {
        
        // go through the <web-service> element children of this configuration
        Iterator iter = configuration.getChildren("web-service").iterator();
        Configuration webServiceElem;
        Configuration stubElem;
        Configuration proxyElem;
        String serviceName;
        Object service;
        while (iter.hasNext()) {
            
            // get the <web-service> element, and fetch the web service's name
            webServiceElem = (Configuration)iter.next();
            serviceName = webServiceElem.getAttribute("name");
            
            // complain if no name
            if (serviceName == null) {
                throw new WSPException("<web-service> must have a \"name\" attribute");
            }

            // look for a <stub> child element
            stubElem = webServiceElem.getChild("stub");
            
            // look for a <generate-proxy> child element
            proxyElem = webServiceElem.getChild("generate-proxy");
            
            // if we don't have one and we don't have the other, complain 
            // (don't allow both, though -- that's just dumb)
            service = null;
            if (stubElem == null) {
                if (proxyElem == null) {
                    throw new WSPException("<web-service> must contain either a <stub>"
                           + " or a <generate-proxy> element");
                }
                service = loadProxy(proxyElem);
            } else {
                if (proxyElem != null) {
                    throw new WSPException("<web-service> cannot contain both a <stub>"
                            + " and a <generate-proxy> element");
                }
                service = loadStub(stubElem);
            }
            
            // put the service object in the map
            getServices().put(serviceName, service);
        }
    }

    
    /**
     * @see org.syrator.SyraTorModule#getDefinedActions()
     */
    public Map getDefinedActions() {
        if (fieldActions == null) {
            fieldActions = new HashMap();
            
            // create and add the <code>load-services</code> action
            LoadServicesAction action = new LoadServicesAction(this);
            action.setDescription("load-services");
            fieldActions.put("load-services", action);
        }
        return fieldActions;
    }

    /**
     * @see org.syrator.SyraTorModule#destroy()
     */
    public void destroy() {
    }


    /**
     * @return the Map (&lt;name&gt;, &lt;service&gt;), mapping web service names
     * to services
     */
    public Map getServices() {
        if (fieldServices == null) {
            fieldServices = new HashMap();
        }
        return fieldServices;
    }
    
    
    //=========================================================================

    /**
     * Creates the proxy, given the element that specifies it.
     * @param inProxyElem the &lt;generate-proxy&gt; element with the necessary information
     * @return an instance of the proxy
     * @throws WSPException if there's difficulty creating the proxy
     */
    protected Object loadProxy(Configuration inProxyElem)
            throws WSPException {
        
        // get the class to use as the proxy
        Class proxyClass = loadClass(inProxyElem);
        
        // get the SOAP server URL and object URI for the proxy
        String soapServerURL = inProxyElem.getChildValue("soap-server-url");
        String objectURI = inProxyElem.getChildValue("object-uri");
        if (soapServerURL == null || objectURI == null) {
            throw new WSPException("<generate-proxy> must have <soap-server-url> and"
                    + " <object-uri> children");
        }
        
        // create a proxy for that class
        try {
            return SOAPClient.getService(soapServerURL, objectURI, proxyClass);
        } catch (SOAPClientException sce) {
            throw new WSPException(sce);
        } 
    }

    
    /**
     * Loads the class, given the element that specifies it, and returns the instance.
     * @param inStubElem the &lt;stub&gt; element with the classname attribute indicating what class to load
     * @return an instance of the class
     * @throws WSPException if there's difficulty instantiating the stub
     */
    protected Object loadStub(Configuration inStubElem)
            throws WSPException {
        
        // get the class from the <stub> element
        Class stubClass = loadClass(inStubElem);
        
        // create and return an instance of it
        try {
            return stubClass.newInstance();
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }

    
    /**
     * Loads the class named by the <code>classname</code> attribute in the given Configuration.  
     * Throws a <code>WSPException</code> if no such attribute was defined or if there's some 
     * other problem loading the class.
     * @param inElem the Configuration
     * @return the class
     * @throws WSPException if there's a problem loading the class
     */
    protected Class loadClass(Configuration inElem) throws WSPException {
        
        String className = inElem.getAttribute("classname");
        if (className == null) {
            throw new WSPException("Missing \"classname\" attribute");
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new WSPException("Could not find desired class: " + className, cnfe);
        }
    }

}
