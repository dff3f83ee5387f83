package org.syrator.util;

import com.anthonyeden.lib.config.Configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * MIME types by page type (file extension), from the site configuration's mime-type elements;
 * an unknown type is served as application/octet-stream.
 */
public class MimeTypeMap {

    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    protected Map fieldTypes = new HashMap();

    public void loadConfiguration(Configuration inConfig) {
        Iterator iter = inConfig.getChildren("mime-type").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            fieldTypes.put(config.getAttribute("extension"), config.getAttribute("type"));
        }
    }

    public String getMimeType(String inPageType) {
        String type = (inPageType == null) ? null : (String) fieldTypes.get(inPageType.toLowerCase());
        return (type == null) ? DEFAULT_MIME_TYPE : type;
    }

    /**
     * The MIME type of a file name or path by its extension, e.g. "a.css" gives text/css.
     */
    public String getPathMimeType(String inPath) {
        int dot = inPath.lastIndexOf('.');
        return getMimeType((dot < 0) ? null : inPath.substring(dot + 1));
    }
}
