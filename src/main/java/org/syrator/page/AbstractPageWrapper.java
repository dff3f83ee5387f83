/*
 * Base for page wrappers that hold their site; the site stays null until setSiteContext is called.
 */
package org.syrator.page;

import org.syrator.PageWrapper;
import org.syrator.SiteContext;

/**
 * A page wrapper that knows its site.
 */
public abstract class AbstractPageWrapper implements PageWrapper {

    protected SiteContext fieldSiteContext;

    public void setSiteContext(SiteContext inSite) {
        fieldSiteContext = inSite;
    }

    public SiteContext getSiteContext() {
        return fieldSiteContext;
    }
}
