package com.zenravia.web;

/**
 * A dotted version such as "5.5" or "1.3a": each part a number, perhaps followed by a suffix.
 */
public class Version {

    protected String fieldVersion;
    protected String[] fieldParts;

    public Version(String inVersion) {
        fieldVersion = inVersion;
        fieldParts = inVersion.split("\\.");
    }

    public String[] getParts() {
        return fieldParts;
    }

    public String toString() {
        return fieldVersion;
    }
}
