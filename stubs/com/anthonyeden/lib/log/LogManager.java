/*
 * Stand-in for EdenLib's LogManager (EdenLib is not served by any package
 * registry): hands out loggers that write through commons-logging.
 */
package com.anthonyeden.lib.log;

public class LogManager {

    public static Logger getLogger(String inName) {
        return new Logger(inName);
    }
}
