/*
 * Set up like the page finder factory: site first, then the whole site configuration, then
 * createPageWrapper for each context.
 */
package org.syrator;

import com.anthonyeden.lib.config.Configuration;

public interface PageWrapperFactory {

    void setSiteContext(SiteContext inSite);

    void loadConfiguration(Configuration inConfig);

    PageWrapper createPageWrapper(SyraTorContext inContext) throws Exception;
}
