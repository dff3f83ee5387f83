package org.syrator.finder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Page;
import org.syrator.PageWrapper;

/**
 * Default implementation that renders the page at the given path
 * through the site's page wrapper and returns it as a string.
 */
public class DefaultPageFinder extends AbstractPageFinder
{
	// --------------------------------------------------------------------------
	// Logging
	
	private static Log log = LogFactory.getLog( DefaultPageFinder.class );
	
	// --------------------------------------------------------------------------
	// Methods

	/**
	 * Returns the styled page at the given path as a string.
	 * 
	 * @return The page content, or null if an infinite loop is detected.
	 */
	public String get(String inPath) throws Throwable
	{
		return get(inPath, true);
	}

	/**
	 * Returns the page at the given path as a string, styled or unstyled.
	 * 
	 * @return The page content, or null if an infinite loop is detected.
	 */
	public String get(String inPath, boolean inStyled) throws Throwable
	{
		log.debug("Getting path: " + inPath + " styled=" + inStyled);
		
		Page page;
				
		// Detect infinite recursion error
		
		if (inStyled)
		{
			// A styled request for the page already in the context as "page" would render that
			// page again when it has no template. Returning null stops that.
			page = (Page)getSyraTorContext().get( "page" );
			
			if ((page != null) && (page.getTemplateName() == null) 
					&& (page.getPath().equals(inPath)))
			{
				log.error("Infinite loop detected on " + inPath);
				
				return null;
			}
		}
		
		// Run process and return string
		
		PageWrapper wrapper = getSiteContext().createPageWrapper( getSyraTorContext() );		
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The last argument means unstyled, hence the negation.
		wrapper.wrap(getSyraTorContext(), inPath, out, !inStyled);
		
		// The buffered bytes are decoded as UTF-8, so the page output must be UTF-8 for the text
		// to come out right.
		return new String( out.toByteArray(), "UTF-8" );
	}
	
}
