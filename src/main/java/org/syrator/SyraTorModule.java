package org.syrator;

import com.anthonyeden.lib.config.Configuration;

import java.util.Map;

/**
 * A module named in the site configuration: it is initialized once and offers actions by name.
 */
public interface SyraTorModule {

    void init(SiteContext site, Configuration configuration) throws Exception;

    String getDescription();

    /**
     * @return the actions of this module, keyed by action name
     */
    Map getDefinedActions();

    void destroy();
}
