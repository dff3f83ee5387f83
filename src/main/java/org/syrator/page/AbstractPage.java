package org.syrator.page;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.filter.Filter;
import com.rensadex.filter.FilterException;
import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Generator;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.SiteContext;
import org.syrator.action.ActionWrapper;

/**
 * <p><code>AbstractPage</code></p>
 * <p>Abstract class for the default Page implementation.</p>
 *
 */
public abstract class AbstractPage implements Page {

    // logging ---------------------------------------------------------------

	private static Log log = LogFactory.getLog( AbstractPage.class );

    // members ---------------------------------------------------------------

    /**
     * The site context.
     */
    protected SiteContext siteContext;

    /**
     * The page actions.
     */
    protected List pageActions;

    /**
     * The site path.
     */
    protected String path;

    /**
     * The page name.
     */
    protected String pageName;

    /**
     * The page type (eg - xml, html, etc).
     */
    protected String pageType;

    /**
     * The template name.
     */
    protected String templateName;

    /**
     * The properties string map.
     */
    protected Map properties;

	/**
	 * Cache of the file that this page represents.
	 */
	protected File fieldFile;
	
	/**
	 * The entity (role or user group) that can view this page.
	 */
	protected Filter fieldViewFilter;

	/**
	 * The entity (role or user group) that can edit this page.
	 */
	protected Filter fieldEditFilter;
	
	/**
	 * Set in the constructor from the page type through the site's MIME type map. setMimeType can
	 * override it.
	 */
	protected String fieldMimeType;
	
    // business methods ------------------------------------------------------

    /**
     * Creates an empty page.
     *
     * @param siteContext The site context for the page.
     * @param path The path to the page resource in the site.
     * @param pageName The page name.
     * @param pageType The page type (eg - html, xml, etc)
     */
    public AbstractPage(SiteContext siteContext, String path, String pageName, String pageType) {
        super();

        this.siteContext = siteContext;
        this.path = path;
        this.pageName = pageName;
        this.pageType = pageType;
        // siteContext must not be null here. The MIME type is looked up once, so a later change to
        // pageType does not update it.
        fieldMimeType = siteContext.getMimeTypeMap().getMimeType(pageType);
        pageActions = new ArrayList();

        properties = new HashMap();
    }

    /**
     * Generates this page to the given <code>OutputStream</code>.
     * 
     * @param out The <code>OutputStream</code> to be generated to.
     *
     * @throws Throwable Any exception thrown by executing the page.
     */
    public void generate(SyraTorContext inContext, OutputStream out) throws Throwable
    {
		SyraTorContext context = inContext;
    	
		// A context that already holds this page as "page" is reused. Otherwise a new
		// SyraTorContext is built from it, with "page" bound to this page before reserved-name
		// checking is switched on.
		if (context.get("page") != this)
		{
			context = new SyraTorContext(inContext, this);    
			context.put("page", this );
			context.enableCheckReservedNames(this);
		}
    	
        getGenerator().generate(context, getGeneratorConfiguration(), out);
    }

	/**
	 * Gets the <code>File</code> of the template for this page.
	 * 
	 * @return The template <code>File</code>
	 */
	public File getTemplateFile()
	{
		// java.io.File rejects a null child, so this throws NullPointerException when no template
		// name is set.
		return new File(siteContext.getRealTemplateRoot(),
				getFullTemplateName());
	}

    /**
     * Gets the path to the page.
     *
     * @return The path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the document name.
     *
     * @return The page name.
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * Gets the page type.
     *
     * @return The page type (eg - html, xml, etc)
     */
    public String getPageType() {
        return pageType;
    }

	/**
	 * Gets the title from the Title property.
	 * 
	 * @return The title if the page finds one.
	 */
	public String getTitle() 
	{
		// "Title" takes precedence over "title". setTitle writes only "title", so an existing
		// "Title" property hides any title set later.
		String title = getProperty( "Title" );
		
		if (title == null)
		{
			title = getProperty( "title" );			
		}
		
		return title;
	}

	/**
	 * Sets the title property.
	 * 
	 * @param title The new title to be used for this page.
	 */
	public void setTitle( String title )
	{
		// A null title is ignored, so this method cannot clear the title.
		if (title != null)
		{
			log.debug("setTitle(" + title + ")");
			setProperty( "title", title, null );
		}
	}
	
    /**
     * Gets the full template name, which is the template name itself.
     *
     * @return The full template name.
     */
    public String getFullTemplateName() {
        return templateName;
    }

    /**
     * Gets the template name.
     *
     * @return The template name.
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * Sets the template name for a page.
     *
     * @param templateName The template name.
     */
    public synchronized void setTemplateName(String templateName) {
		log.debug("setTemplateName(" + templateName + ")");
        this.templateName = templateName;
    }

    /**
     * Gets the list of page actions.
     *
     * @return The list of <code>ActionWrapper</code>s.
     */
    public List getPageActions() {
        // Returns the live list, so changes made by callers alter the actions this page executes.
        return pageActions;
    }

    /**
     * Simple lookup for a string property, using the default locale.
     *
     * @param name The name of the property.
     *
     * @return The property value, or null if the property was not found.
     */
    public String getProperty(String name) {
        // Uses the JVM default locale, not a locale taken from the request.
        return getProperty( name, Locale.getDefault() );
    }

    /**
     * Gets the value of a string property for the given locale.
     *
     * @param name The name of the property.
     *
     * @return The property value, or null if not found.
     */
    public String getProperty(String name, Locale locale) {
		log.debug("Get property [name=" + name + ",locale=" + locale + "]");

        PageProperty property = (PageProperty)properties.get(name);

        if (property != null) {
            return property.getValue(locale);
        }

        return null;
    }

    /**
     * Short hand way to get a property.
     *
     * @param name The name of the property.
     *
     * @return The property value, or null if not found.
     */
    public String get(String name) {
        return getProperty(name);
    }

    /**
     * Executes all actions on the page.
     *
     * @param context The parsing context.
     *
     * @throws Exception Any exception thrown by the service.
     */
    public void executeActions(SyraTorContext context) throws Exception {
        // Actions run in list order, and the first exception stops the remaining ones.
        Iterator iter = getPageActions().iterator();

        while ( iter.hasNext() ) {
            ActionWrapper action = (ActionWrapper)iter.next();

            action.execute( context );
        }
    }

    /**
     * Sets a string property, at the given locale.
     *
     * @param name The name of the property.
     * @param value The property value.
     * @param locale The locale for the property.
     */
    protected void setProperty(String name, String value, String locale) {
		log.debug("setProperty() [name=" + name + ",value=" + 
				value + ",locale=" + locale);

        PageProperty property = (PageProperty)properties.get(name);

        // One PageProperty per name holds the values for all locales; it is created on first
        // write.
        if (property == null) {
            property = new PageProperty(name);
            properties.put(name, property);
        }

        property.setValue(value, locale);
    }

    /**
     * Checks if the page's resources exist.
     *
     * @return True if the page resources exist.
     */
    public boolean exists() {
		return getContentFile().exists();
	}

    /**
     * Gets the <code>File</code> corresponding to the content.
     *
     * @return the <code>File</code> of the content.
     */
    public File getContentFile() 
	{
		// Resolved once and cached. Later changes to the static root or the content path are not
		// picked up.
		if (fieldFile == null)
		{
			fieldFile = 
				new File(siteContext.getRealStaticRoot(),
						getContentPath());	
		}
		
		return fieldFile;
    }

    /**
     * Gets the last modified date for the page.
     *
     * @return The page last modified date.
     */
    public Date getLastModified() {
    	// File.lastModified returns 0 for a missing file, which gives the epoch date.
        return new Date(getContentFile().lastModified());
    }

    /**
     * String representation of this page.
     *
     * @return A string representation of this page.
     */
    public String toString() {
        return getPath();
    }

	/**
	 * Gets the view filter used to determine if the user can 
	 * view this page.
	 * 
	 * @return The view filter.
	 */
	protected Filter getViewFilter()
	{
		return fieldViewFilter;
	}

	/**
	 * Sets the view filter used to determine if the user can
	 * view this page.
	 * 
	 * @param viewFilter The view filter.
	 */
	protected void setViewFilter(Filter viewFilter)
	{
		fieldViewFilter = viewFilter;
	}

	protected Filter getEditFilter()
	{
		return fieldEditFilter;
	}

	/**
	 * Sets the edit filter used to determine if the user can
	 * edit this page.
	 * 
	 * @param editFilter The filter for users that can edit
	 * this page.
	 */
	protected void setEditFilter(Filter editFilter)
	{
		fieldEditFilter = editFilter;
	}

	/**
	 * Checks to see if the user is allowed to view this page.  If this
	 * method is not overridden, a simple filter-based approach is used.
	 * 
	 * @param inUser The user
	 * @return True if the user can view the page (default)
	 * @throws WSPException If something goes wrong
	 */
	public boolean isViewableBy(User inUser) throws WSPException
	{
		return userPassesFilter(inUser, getViewFilter());
	}

	/**
	 * Checks to see if the user is allowed to edit this page.  If this
	 * method is not overridden, a simple filter-based approach is used.
	 * 
	 * @param inUser The user
	 * @return True if the repository allows writes, the page is not marked
	 * non-editable and the user passes the edit filter
	 * @throws WSPException If something goes wrong
	 */
	public boolean isEditableBy(User inUser) throws WSPException
	{
		boolean editable = false;
		
		// Repository write access is checked first; without it no property or filter is consulted.
		if (getRepository().isWriteAllowed())
		{
			String editableProp = get("editable");
			// A missing "editable" property counts as editable. Any value other than exactly
			// "true", such as "TRUE", blocks editing.
			if ((editableProp == null) || editableProp.equals("true"))
			{
				editable = userPassesFilter(inUser, getEditFilter());				
			}
	    }
		
		return editable;
	}
	
	protected boolean userPassesFilter(User inUser, Filter inFilter) throws WSPException
	{
		// With no filter every user passes, so a page without a view or edit filter is open to all
		// users.
		boolean result = true;
		
		try
		{
			if (inFilter != null)
			{
				result = inFilter.passes(inUser);
			}
		}
		catch (FilterException fe)
		{
			// Wrapped so callers deal only with WSPException.
			throw new WSPException(fe);
		}
		
		return result;
	}
	
	protected abstract Generator getGenerator();

	protected abstract Configuration getGeneratorConfiguration();

	public String getMimeType()
	{
		return fieldMimeType;
	}
	
	protected void setMimeType(String inMimeType)
	{
		fieldMimeType = inMimeType;
	}
    
}
