package org.syrator.finder;

import com.anthonyeden.lib.config.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Configurable;
import org.syrator.SyraTorContext;
import org.syrator.PageFinder;
import org.syrator.PageFinderFactory;
import org.syrator.SiteContext;

/**
 * Creates page finders by reflection from a configurable class name. The default is
 * DefaultPageFinder.
 */
public class DefaultPageFinderFactory implements PageFinderFactory
{
	// --------------------------------------------------------------------------
	// Constants
	
	public static final String DEFAULT_PAGE_FINDER_CLASSNAME = "org.syrator.finder.DefaultPageFinder";
	
	// --------------------------------------------------------------------------
	// Fields
	
	/**
	 * The site context.
	 */
	protected SiteContext fieldSiteContext;
	
	protected String fieldPageFinderClassname;
	
	protected Configuration fieldPageFinderConfig;
	
	// --------------------------------------------------------------------------
	// Logging
	
	private static Log log = LogFactory.getLog( DefaultPageFinderFactory.class );
	
	// --------------------------------------------------------------------------
	// Constructors
	
	public DefaultPageFinderFactory()
	{
		super();
		
		setPageFinderClassname(DEFAULT_PAGE_FINDER_CLASSNAME);
	}
	
	// --------------------------------------------------------------------------
	// Methods
	
	/**
	 * Returns the site context that was set with the setSiteContext() method.
	 * 
	 * @return The site context.
	 */
	public SiteContext getSiteContext() 
	{
		return fieldSiteContext;
	}
    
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
	 * must be called to set the configuration.
	 * 
	 * @param inConfig The configuration containing the page-finder element.
	 */
	public void loadConfiguration(Configuration inConfig)
	{
		Configuration pageFinderConfig = inConfig.getChild("page-finder");
		// Stored even when null, so a later call without a page-finder element drops the earlier
		// configuration. The class name keeps its last value.
		setPageFinderConfiguration(pageFinderConfig);
		
		if (pageFinderConfig != null)
		{
			String classname = pageFinderConfig.getAttribute("classname");
	
			if (classname != null) 
			{
				setPageFinderClassname(classname);
			}
		}
	}	

	public PageFinder createPageFinder( SyraTorContext inContext ) throws Exception
	{
		// The named class needs an accessible no-argument constructor and must extend
		// AbstractPageFinder, or the cast fails. A new instance is made on every call.
		AbstractPageFinder finder = (AbstractPageFinder)Class.forName(fieldPageFinderClassname).newInstance();
		// Both contexts are set before configuration is loaded, so loadConfiguration can already
		// use them.
		finder.setSiteContext(getSiteContext());
		finder.setSyraTorContext(inContext);
		
		// Configuration goes only to finders that implement Configurable, and only if a
		// page-finder element was loaded.
		if (finder instanceof Configurable)
		{
			Configuration config = getPageFinderConfiguration();
			
			if (config != null)
			{
				((Configurable)finder).loadConfiguration( config );				
			}
		}
		
		return finder;
	}
			
	protected void setPageFinderClassname(String classname)
	{
		fieldPageFinderClassname = classname;
		
		log.info("Using PageFinder class " + classname);
	}
	
	protected String getPageFinderClassname()
	{
		return fieldPageFinderClassname;
	}

	protected Configuration getPageFinderConfiguration()
	{
		return fieldPageFinderConfig;
	}
	
	protected void setPageFinderConfiguration(Configuration inConfig)
	{
		fieldPageFinderConfig = inConfig;
	}
	
}
