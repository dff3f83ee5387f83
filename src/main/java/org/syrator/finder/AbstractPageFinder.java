package org.syrator.finder;

import org.syrator.SyraTorContext;
import org.syrator.PageFinder;
import org.syrator.SiteContext;

/**
 * Abstract PageFinder class that can add in some common useful functionality
 * for subclasses.
 */
public abstract class AbstractPageFinder implements PageFinder {

    /**
     * The site context.
     */
    protected SiteContext fieldSiteContext;

    /**
     * The SyraTorContext for this request.
     */
    protected SyraTorContext fieldSyraTorContext;
    
    /**
     * This is called immediately after the object is created and
     * must be called to set the site context.
     * 
     * @param inSite The site context.
     */
    public void setSiteContext(SiteContext inSite)
    {
    	fieldSiteContext = inSite;
    }
    
    /**
     * This is called immediately after the object is created and
     * must be called to set the SyraTorContext for this request.
     * 
     * @param inContext The context for this request.
     */
    public void setSyraTorContext(SyraTorContext inContext)
    {
    	fieldSyraTorContext = inContext;
    }
	
    // --------------------------------------------------------------------------
    // Constructors
	
    protected AbstractPageFinder() {}
    
    // --------------------------------------------------------------------------
    // Methods
	
    /**
     * Returns the site context that was set with the setSiteContext() method.
     * 
     * @return The site context.
     */
	protected SiteContext getSiteContext()
	{
		// Null until setSiteContext has been called; subclasses such as DefaultPageFinder call
		// methods on it without a null check.
		return fieldSiteContext;
	}

    /**
     * Returns the context that was set with the setSyraTorContext() method.
     * 
     * @return The context for this request.
     */
	protected SyraTorContext getSyraTorContext()
	{
		// Null until setSyraTorContext has been called. A factory-made finder gets it once, at
		// creation, so it stays bound to that request's context.
		return fieldSyraTorContext;
	}

}
