package org.syrator.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The site log that pages reach as "syslog".
 */
public class LogSystem {

    public static final Log syslog = LogFactory.getLog("org.syrator.syslog");
}
