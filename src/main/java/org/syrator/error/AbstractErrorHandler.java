package org.syrator.error;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.config.ConfigurationException;

import org.syrator.ErrorHandler;

/**
 * An error handler that needs no configuration.
 */
public abstract class AbstractErrorHandler implements ErrorHandler {

    public void configure(Configuration config) throws ConfigurationException {
        // nothing to configure
    }
}
