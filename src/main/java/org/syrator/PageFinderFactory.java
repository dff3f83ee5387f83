/*
 * Factory for page finders: SiteContext gives it the site, then the whole site configuration, then
 * calls createPageFinder for each context.
 */
package org.syrator;

import com.anthonyeden.lib.config.Configuration;

public interface PageFinderFactory {

    void setSiteContext(SiteContext inSite);

    void loadConfiguration(Configuration inConfig);

    PageFinder createPageFinder(SyraTorContext inContext) throws Exception;
}
