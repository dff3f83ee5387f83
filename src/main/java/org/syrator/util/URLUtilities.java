package org.syrator.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL helpers for the engine and, as "url_util", for pages and actions.
 */
public class URLUtilities {

    protected HttpServletRequest fieldRequest;
    protected HttpServletResponse fieldResponse;
    protected Object fieldEngine;

    public URLUtilities(HttpServletRequest inRequest, HttpServletResponse inResponse, Object inEngine) {
        fieldRequest = inRequest;
        fieldResponse = inResponse;
        fieldEngine = inEngine;
    }

    /**
     * The site path of a request URI: the context path is taken off, and a path that names a
     * directory gets the default page, e.g. "/wsp/docs/" with "index.html" gives "/docs/index.html".
     */
    public static String getPathWithoutContext(String inContextPath, String inRequestURI, String inDefaultPage) {
        String path = inRequestURI;
        if (inContextPath != null && path.startsWith(inContextPath)) {
            path = path.substring(inContextPath.length());
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.endsWith("/") && inDefaultPage != null) {
            path = path + inDefaultPage;
        }
        return path;
    }

    /**
     * Whether a path matches a pattern in which "*" stands for any run of characters, e.g.
     * "/admin/*" matches "/admin/users/list.html".
     */
    public static boolean matches(String inPattern, String inPath) {
        StringBuffer regex = new StringBuffer();
        String[] parts = inPattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(java.util.regex.Pattern.quote(parts[i]));
        }
        return inPath.matches(regex.toString());
    }

    /**
     * Sends a redirect to a site path (or to a full URL).
     */
    public void redirect(String inPath) throws Exception {
        String location = inPath.startsWith("/") ? fieldRequest.getContextPath() + inPath : inPath;
        fieldResponse.sendRedirect(location);
    }

    /**
     * The URL of a site path in this web application, e.g. for links in templates.
     */
    public String siteURL(String inPath) {
        return fieldRequest.getContextPath() + inPath;
    }

    /**
     * The full URL of a site path, e.g. "http://host:8080/docs/a.html" for "/docs/a.html".
     */
    public String buildStandard(String inPath) {
        StringBuffer url = new StringBuffer();
        url.append(fieldRequest.getScheme()).append("://").append(fieldRequest.getServerName());
        url.append(':').append(fieldRequest.getServerPort());
        url.append(fieldRequest.getContextPath()).append(inPath);
        return url.toString();
    }
}
