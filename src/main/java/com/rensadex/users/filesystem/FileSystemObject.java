/*
 * Base class for a user or group stored in one XML file. The file is parsed lazily on first use of
 * getRootElement and the root element is cached. Subclasses read from that root in load() and, in
 * save(), build a fresh document that they pass to saveDocument, which writes it and refreshes the
 * cache. Properties live in a HashMap that loadProperties fills and createPropertiesElement
 * serialises. Every put() rewrites the whole file. The static writeDocument is also used by the
 * manager to create new files.
 */
package com.rensadex.users.filesystem;

import com.rensadex.users.UserManagerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * A user or group kept as one XML file, with its properties as
 * <code>&lt;property name="..."&gt;value&lt;/property&gt;</code> elements.
 */
public abstract class FileSystemObject {

    protected File fieldFile;
    protected Element fieldRootElement;
    /**
     * Created on first use by getProperties(), so subclasses never see null.
     */
    protected Map fieldProperties;

    protected FileSystemObject(File inFile) {
        fieldFile = inFile;
    }

    public File getFile() {
        return fieldFile;
    }

    /**
     * @return the root element of the file, read when first asked for
     */
    protected Element getRootElement() throws UserManagerException {
        // The file is parsed only once. Later calls reuse the cached element until saveDocument
        // swaps it.
        if (fieldRootElement == null) {
            try {
                fieldRootElement = new SAXReader().read(getFile()).getRootElement();
            } catch (Exception e) {
                // Any parse or I/O error is wrapped, naming the file.
                throw new UserManagerException("Could not read " + getFile(), e);
            }
        }
        return fieldRootElement;
    }

    protected abstract void load() throws UserManagerException;

    protected abstract void save() throws UserManagerException;

    protected void loadProperties(Element inPropertiesElement) {
        // Clearing first makes a reload replace the properties rather than merge with stale ones.
        getProperties().clear();
        if (inPropertiesElement != null) {
            Iterator iter = inPropertiesElement.elementIterator("property");
            while (iter.hasNext()) {
                Element property = (Element) iter.next();
                // Values are stored as element text, so an object put() as, for example, Integer 5
                // comes back as the String "5" after a reload. A property without a name attribute
                // gets a null key.
                getProperties().put(property.attributeValue("name"), property.getText());
            }
        }
    }

    protected Element createPropertiesElement(DocumentFactory inFactory, String inName) {
        Element propertiesElem = inFactory.createElement(inName);
        // Copying into a TreeMap sorts the entries by key, so the written order does not depend on
        // HashMap iteration.
        Iterator iter = new TreeMap(getProperties()).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Element property = inFactory.createElement("property");
            property.addAttribute("name", (String) entry.getKey());
            // String.valueOf writes a non-string value by its toString and a null value as "null".
            property.setText(String.valueOf(entry.getValue()));
            propertiesElem.add(property);
        }
        return propertiesElem;
    }

    protected void saveDocument(Document inDocument) throws UserManagerException {
        writeDocument(getFile(), inDocument);
        // The cache is updated only after a successful write, so it matches the file without being
        // read again.
        fieldRootElement = inDocument.getRootElement();
    }

    protected static void writeDocument(File inFile, Document inDocument) throws UserManagerException {
        try {
            // FileOutputStream truncates the existing file before the new content is written.
            OutputStream out = new FileOutputStream(inFile);
            try {
                XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
                writer.write(inDocument);
                writer.flush();
            } finally {
                // Closed in finally so the stream is released even when writing throws; the outer
                // catch then wraps that failure.
                out.close();
            }
        } catch (Exception e) {
            throw new UserManagerException("Could not write " + inFile, e);
        }
    }

    public Object get(String inKey) {
        return getProperties().get(inKey);
    }

    /**
     * Sets a property (a null value removes it) and saves the file.
     */
    public void put(String inKey, Object inValue) throws UserManagerException {
        if (inValue == null) {
            getProperties().remove(inKey);
        } else {
            getProperties().put(inKey, inValue);
        }
        // The file is rewritten even when nothing changed, such as removing a key that was absent.
        save();
    }

    public Map getProperties() {
        if (fieldProperties == null) {
            fieldProperties = new HashMap();
        }
        return fieldProperties;
    }
}
