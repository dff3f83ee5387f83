/*
 * Holds one piece of editable content as plain mutable properties: its text, type, path and a
 * display name, plus a map of the request parameters the writing action needs.
 */
package org.syrator;

import java.util.HashMap;
import java.util.Map;

/**
 * A piece of content that an editor may show and write back, with the request parameters that
 * the writing action needs.
 */
public class EditableContent {

    protected String fieldContent;
    protected String fieldContentRelationshipDisplayName;
    protected String fieldContentType;
    protected String fieldPath;
    /**
     * The map is created with each object, so getRequiredParameters never returns null. A repeated
     * name in putRequiredParameter replaces the old value.
     */
    protected Map fieldRequiredParameters = new HashMap();

    public String getContent() {
        return fieldContent;
    }

    public void setContent(String inContent) {
        fieldContent = inContent;
    }

    public String getContentRelationshipDisplayName() {
        return fieldContentRelationshipDisplayName;
    }

    public void setContentRelationshipDisplayName(String inName) {
        fieldContentRelationshipDisplayName = inName;
    }

    public String getContentType() {
        return fieldContentType;
    }

    public void setContentType(String inContentType) {
        fieldContentType = inContentType;
    }

    public String getPath() {
        return fieldPath;
    }

    public void setPath(String inPath) {
        fieldPath = inPath;
    }

    /**
     * Returns the live map, so changes made by the caller affect this object.
     */
    public Map getRequiredParameters() {
        return fieldRequiredParameters;
    }

    public void putRequiredParameter(String inName, String inValue) {
        fieldRequiredParameters.put(inName, inValue);
    }
}
