package org.syrator.util;

/**
 * The request and response character encodings of a set of paths.
 */
public class CharacterEncodingMap {

    protected String fieldRequestEncoding;
    protected String fieldResponseEncoding;

    public CharacterEncodingMap(String inRequestEncoding, String inResponseEncoding) {
        fieldRequestEncoding = inRequestEncoding;
        fieldResponseEncoding = inResponseEncoding;
    }

    public String getRequestEncoding() {
        return fieldRequestEncoding;
    }

    public String getResponseEncoding() {
        return fieldResponseEncoding;
    }
}
