package org.syrator;

import com.anthonyeden.lib.config.Configuration;

/**
 * An object that is set up from a piece of the site configuration.
 */
public interface Configurable {

    void loadConfiguration(Configuration inConfig) throws Exception;
}
