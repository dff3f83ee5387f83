package org.syrator;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.config.ConfigurationException;

/**
 * Handles an error raised while rendering a path. A handler that deals with the error marks it
 * consumed, and may put a "forward" path into the error's context.
 */
public interface ErrorHandler {

    void handleError(SyraTorError error, String path);

    void configure(Configuration config) throws ConfigurationException;
}
