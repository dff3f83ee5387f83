/*
 * Reads character-encoding rules from configuration into an insertion-ordered map and, for a site
 * path, returns the first rule whose pattern matches, or a shared UTF-8/UTF-8 default. Rule order
 * is the order in which each pattern first appears in the configuration.
 */
package org.syrator.util;

import com.anthonyeden.lib.config.Configuration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks the character encodings of a path from the site configuration's character-encoding
 * elements (path pattern, request and response encodings); the first matching pattern wins and
 * UTF-8 is used where none matches.
 */
public class CharacterEncodingManager {

    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Pattern to encoding pair; LinkedHashMap keeps configuration order, which getMap relies on so
     * that earlier rules win.
     */
    protected Map fieldMaps = new LinkedHashMap();
    protected CharacterEncodingMap fieldDefaultMap = new CharacterEncodingMap(DEFAULT_ENCODING, DEFAULT_ENCODING);

    public void loadConfiguration(Configuration inConfig) {
        Iterator iter = inConfig.getChildren("character-encoding").iterator();
        while (iter.hasNext()) {
            Configuration config = (Configuration) iter.next();
            String path = config.getAttribute("path");
            // A rule without a path becomes "*", which matches every path; a repeated pattern
            // replaces the earlier value but keeps the earlier position.
            fieldMaps.put((path == null) ? "*" : path, new CharacterEncodingMap(
                valueOr(config.getAttribute("request"), DEFAULT_ENCODING),
                valueOr(config.getAttribute("response"), DEFAULT_ENCODING)));
        }
    }

    protected static String valueOr(String inValue, String inDefault) {
        return (inValue == null) ? inDefault : inValue;
    }

    public CharacterEncodingMap getMap(String inPath) {
        Iterator iter = fieldMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (URLUtilities.matches((String) entry.getKey(), inPath)) {
                return (CharacterEncodingMap) entry.getValue();
            }
        }
        // Returned when no rule matches, including when no rule was loaded.
        return fieldDefaultMap;
    }
}
