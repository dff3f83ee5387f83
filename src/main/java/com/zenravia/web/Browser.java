/*
 * Classifies a User-Agent string once, in the constructor, into a browser type constant, a version
 * string and a platform constant, which the getters return unchanged.
 */
package com.zenravia.web;

/**
 * The kind, version and platform of the browser, read from its User-Agent header.
 */
public class Browser {

    public static final int UNKNOWN = 0;
    public static final int INTERNET_EXPLORER = 1;
    public static final int OPERA = 2;
    /** Gecko and the browsers that say they are like it */
    public static final int MOZILLA = 3;

    public static final int PLATFORM_OTHER = 0;
    public static final int PLATFORM_WINDOWS = 1;
    public static final int PLATFORM_MAC = 2;
    public static final int PLATFORM_UNIX = 3;

    protected String fieldUserAgent;
    protected int fieldBrowserType = UNKNOWN;
    protected int fieldPlatformType = PLATFORM_OTHER;
    protected String fieldVersion = "0";

    public Browser(String inUserAgent) {
        fieldUserAgent = (inUserAgent == null) ? "" : inUserAgent;
        String agent = fieldUserAgent;

        // Opera is tested first, so an agent containing both "Opera" and "MSIE " counts as Opera.
        // An agent with "Trident/" but no "MSIE " is Internet Explorer, with its version read
        // after "rv:".
        if (agent.indexOf("Opera") >= 0) {
            fieldBrowserType = OPERA;
            fieldVersion = versionAfter(agent, "Opera");
        } else if (agent.indexOf("MSIE ") >= 0) {
            fieldBrowserType = INTERNET_EXPLORER;
            fieldVersion = versionAfter(agent, "MSIE ");
        } else if (agent.indexOf("Trident/") >= 0) {
            fieldBrowserType = INTERNET_EXPLORER;
            fieldVersion = versionAfter(agent, "rv:");
        } else if (agent.indexOf("Gecko") >= 0) {
            fieldBrowserType = MOZILLA;
            // A Gecko agent without "rv:" takes its version after "Chrome/", or "0" if that is
            // absent too.
            fieldVersion = versionAfter(agent, (agent.indexOf("rv:") >= 0) ? "rv:" : "Chrome/");
        }

        // Windows wins over Mac and Linux when an agent names more than one.
        if (agent.indexOf("Windows") >= 0 || agent.indexOf("Win32") >= 0) {
            fieldPlatformType = PLATFORM_WINDOWS;
        } else if (agent.indexOf("Mac") >= 0) {
            fieldPlatformType = PLATFORM_MAC;
        } else if (agent.indexOf("Linux") >= 0 || agent.indexOf("X11") >= 0) {
            fieldPlatformType = PLATFORM_UNIX;
        }
    }

    /**
     * The version that follows the marker, e.g. "6.0" after "MSIE " in "MSIE 6.0; Windows".
     */
    protected static String versionAfter(String inAgent, String inMarker) {
        int start = inAgent.indexOf(inMarker);
        if (start < 0) {
            return "0";
        }
        start += inMarker.length();
        // Slashes and spaces after the marker are skipped, so for "Opera/9.80 (X11)" the version
        // read is "9.80", ending at the space.
        while (start < inAgent.length() && (inAgent.charAt(start) == '/' || inAgent.charAt(start) == ' ')) {
            start++;
        }
        int end = start;
        while (end < inAgent.length() && (Character.isLetterOrDigit(inAgent.charAt(end)) || inAgent.charAt(end) == '.')) {
            end++;
        }
        // A missing marker, or no letter, digit or dot after it, gives "0", the same as the
        // field's default.
        return (end > start) ? inAgent.substring(start, end) : "0";
    }

    public String getUserAgent() {
        return fieldUserAgent;
    }

    public int getBrowserType() {
        return fieldBrowserType;
    }

    public int getPlatformType() {
        return fieldPlatformType;
    }

    public String getVersion() {
        return fieldVersion;
    }

    /**
     * A short name of the browser type ("ie", "opera", "moz", or "" when unknown), e.g. for
     * browser-specific style classes.
     */
    public String getNickName() {
        // The array is indexed by the type constant, so its order must match UNKNOWN through
        // MOZILLA.
        return new String[] { "", "ie", "opera", "moz" }[fieldBrowserType];
    }
}
