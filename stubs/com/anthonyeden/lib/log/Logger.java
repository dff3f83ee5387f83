/*
 * Stand-in for EdenLib's Logger (EdenLib is not served by any package
 * registry): passes each message on to commons-logging.
 */
package com.anthonyeden.lib.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger {

    private final Log log;

    public Logger(String inName) {
        log = LogFactory.getLog(inName);
    }

    public void debug(Object inMessage) {
        log.debug(inMessage);
    }

    public void info(Object inMessage) {
        log.info(inMessage);
    }

    public void warn(Object inMessage) {
        log.warn(inMessage);
    }

    public void error(Object inMessage) {
        log.error(inMessage);
    }

    public void error(Object inMessage, Throwable inError) {
        log.error(inMessage, inError);
    }
}
