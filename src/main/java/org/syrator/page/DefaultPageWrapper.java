package org.syrator.page;

import com.zenravia.util.OutputFiller;

import java.io.InputStream;
import java.io.OutputStream;

import org.syrator.SyraTorContext;
import org.syrator.Page;

/**
 * This class extends the abstract PageWrapper to provide default 
 * behavior.  By default no headers or footers are added.
 */
public class DefaultPageWrapper extends AbstractPageWrapper
{
	// --------------------------------------------------------------------------
	// Methods
    
	public void wrapHeader(SyraTorContext inContext, String inPath, OutputStream inOutputStream) throws Throwable
	{
		// NO HEADER BY DEFAULT.
	}
	
	public void wrapFooter(SyraTorContext inContext, String inPath, OutputStream inOutputStream) throws Throwable
	{
		// NO FOOTER BY DEFAULT.
	}

	public void wrap(SyraTorContext inContext, String inPath, OutputStream inOutputStream,
			boolean inUnstyled) throws Throwable
		{
		// The page is looked up again by path, so actions and output come from the page manager's
		// page for inPath.
		Page page = getSiteContext().getPageManager().getPage(inPath);
		
		Page content = (Page)inContext.get("content");
		// Actions are not executed when this page is the context's "content" page.
		if (page != content)
		{
			page.executeActions(inContext);	
		}
		
		// Unstyled output copies the raw repository stream instead of generating the page. The
		// stream is closed even when copying fails.
		if (inUnstyled)
		{
			InputStream is = null;
			
			try
			{
				is = page.getRepository().getInputStream(inPath);
				
				new OutputFiller().fill(is, inOutputStream);
			}
			finally
			{
				if (is != null)
				{
					is.close();
				}
			}
		}
		else
		{
			page.generate( inContext, inOutputStream );
		}
		
		// Flushed but not closed; the caller owns the stream.
		inOutputStream.flush();                    	
	}
}
