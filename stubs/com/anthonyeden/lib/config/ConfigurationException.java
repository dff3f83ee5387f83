/*
 * Stand-in for EdenLib's ConfigurationException (EdenLib is not served by any
 * package registry).
 */
package com.anthonyeden.lib.config;

import com.anthonyeden.lib.ChainedException;

public class ConfigurationException extends ChainedException {

    public ConfigurationException(String inMessage) {
        super(inMessage, null);
    }

    public ConfigurationException(String inMessage, Throwable inRootCause) {
        super(inMessage, inRootCause);
    }
}
