/*
 * Stand-in for EdenLib's Configuration (EdenLib is not served by any package
 * registry): a read-only view of one element of an XML configuration file,
 * backed by dom4j.
 */
package com.anthonyeden.lib.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Configuration {

    private final Element element;

    public Configuration(Element inElement) {
        element = inElement;
    }

    /** Reads the root element of the given XML file. */
    public Configuration(File inFile) throws ConfigurationException {
        try {
            element = new SAXReader().read(inFile).getRootElement();
        } catch (Exception e) {
            throw new ConfigurationException("Cannot read configuration " + inFile, e);
        }
    }

    public String getName() {
        return element.getName();
    }

    public String getValue() {
        return element.getTextTrim();
    }

    public String getAttribute(String inName) {
        return element.attributeValue(inName);
    }

    /** The first child element of that name, or null. */
    public Configuration getChild(String inName) {
        Element child = element.element(inName);
        return (child == null) ? null : new Configuration(child);
    }

    /** The trimmed text of the first child element of that name, or null when there is none. */
    public String getChildValue(String inName) {
        Element child = element.element(inName);
        return (child == null) ? null : child.getTextTrim();
    }

    /** The trimmed text of the first child element of that name, or the given default. */
    public String getChildValue(String inName, String inDefault) {
        String value = getChildValue(inName);
        return (value == null) ? inDefault : value;
    }

    /** All child elements of that name, as Configuration objects. */
    public List getChildren(String inName) {
        List result = new ArrayList();
        for (Iterator iter = element.elements(inName).iterator(); iter.hasNext();) {
            result.add(new Configuration((Element) iter.next()));
        }
        return result;
    }

    /** All child elements, as Configuration objects. */
    public List getChildren() {
        List result = new ArrayList();
        for (Iterator iter = element.elements().iterator(); iter.hasNext();) {
            result.add(new Configuration((Element) iter.next()));
        }
        return result;
    }
}
