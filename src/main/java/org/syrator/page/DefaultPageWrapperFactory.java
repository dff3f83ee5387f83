package org.syrator.page;

import com.anthonyeden.lib.config.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Configurable;
import org.syrator.SyraTorContext;
import org.syrator.PageWrapper;
import org.syrator.PageWrapperFactory;
import org.syrator.SiteContext;

/**
 * Creates page wrappers by reflection from a configurable class name. The default is
 * DefaultPageWrapper.
 */
public class DefaultPageWrapperFactory implements PageWrapperFactory
{
	// --------------------------------------------------------------------------
	// Constants
	
	public static final String DEFAULT_PAGE_WRAPPER = "org.syrator.page.DefaultPageWrapper";
	
	// --------------------------------------------------------------------------
	// Fields
	
	/**
	 * The site context.
	 */
	protected SiteContext fieldSiteContext;
	
	protected String fieldPageWrapperClassname;
	
	protected Configuration fieldPageWrapperConfig;
	
	// --------------------------------------------------------------------------
	// Logging
	
	private static Log log = LogFactory.getLog( DefaultPageWrapperFactory.class );
	
	// --------------------------------------------------------------------------
	// Constructors
	
	public DefaultPageWrapperFactory()
	{
		super();
		
		setPageWrapperClassname(DEFAULT_PAGE_WRAPPER);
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
	 * @param inConfig The configuration containing the page-wrapper element.
	 */
	public void loadConfiguration(Configuration inConfig)
	{
		Configuration pageWrapperConfig = inConfig.getChild("page-wrapper");
		// Stored even when null, so a later call without a page-wrapper element drops the earlier
		// configuration. The class name keeps its last value.
		setPageWrapperConfiguration(pageWrapperConfig);
		
		if (pageWrapperConfig != null)
		{
			String classname = pageWrapperConfig.getAttribute("classname");
	
			if (classname != null) 
			{
				setPageWrapperClassname(classname);
			}
		}
	}	

	public PageWrapper createPageWrapper(SyraTorContext inContext) throws Exception
	{
		// The named class needs an accessible no-argument constructor and must extend
		// AbstractPageWrapper, or the cast fails. A new instance is made on every call.
		AbstractPageWrapper wrapper = (AbstractPageWrapper)Class.forName(getPageWrapperClassname()).newInstance();
		// Only the site context is set here. The request context is not stored and reaches the
		// wrapper as an argument to wrap.
		wrapper.setSiteContext(getSiteContext());
		
		// Configuration goes only to wrappers that implement Configurable, and only if a
		// page-wrapper element was loaded.
		if (wrapper instanceof Configurable)
		{
			Configuration config = getPageWrapperConfiguration();
			
			if (config != null)
			{
				((Configurable)wrapper).loadConfiguration( config );				
			}
		}
		
		return wrapper;
	}
			
	protected void setPageWrapperClassname(String classname)
	{
		fieldPageWrapperClassname = classname;
		
		log.info("Using PageWrapper class " + classname);
	}
	
	protected String getPageWrapperClassname()
	{
		return fieldPageWrapperClassname;
	}

	protected Configuration getPageWrapperConfiguration()
	{
		return fieldPageWrapperConfig;
	}
	
	protected void setPageWrapperConfiguration(Configuration inConfig)
	{
		fieldPageWrapperConfig = inConfig;
	}
	
}
