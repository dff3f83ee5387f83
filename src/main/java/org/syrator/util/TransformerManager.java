/*
 * Compiles XSLT stylesheets into Transformers and caches them by canonical file, so different
 * spellings of one file's path share an entry. Names resolve against the stylesheet root unless a
 * directory is given. reload evicts an entry so the next get compiles the stylesheet again.
 */
package org.syrator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT transformers by stylesheet, compiled once each; a stylesheet name resolves against the
 * stylesheet root.
 */
public class TransformerManager {

    protected File fieldStylesheetRoot;
    /**
     * Canonical file to compiled Transformer; it is read and changed only under the instance lock.
     */
    protected Map fieldTransformers = new HashMap();
    /**
     * A single factory compiles every stylesheet, and it is used only inside the synchronized get.
     */
    protected TransformerFactory fieldFactory = TransformerFactory.newInstance();

    public TransformerManager(File inStylesheetRoot) {
        fieldStylesheetRoot = inStylesheetRoot;
    }

    public Transformer get(String inStylesheet) throws Exception {
        return get(fieldStylesheetRoot, inStylesheet);
    }

    public synchronized Transformer get(File inDirectory, String inStylesheet) throws Exception {
        // Canonicalising makes "x/../b.xsl" and "b.xsl" one key; it can throw IOException when the
        // path cannot be resolved.
        File file = new File(inDirectory, inStylesheet).getCanonicalFile();
        Transformer transformer = (Transformer) fieldTransformers.get(file);
        if (transformer == null) {
            // A compile failure throws before put, so a bad stylesheet is not cached and is tried
            // again on the next call.
            transformer = fieldFactory.newTransformer(new StreamSource(file));
            fieldTransformers.put(file, transformer);
        }
        // Every caller asking for this stylesheet gets this same cached Transformer.
        return transformer;
    }

    public Reader getReader(String inStylesheet) throws Exception {
        // Gives the raw stylesheet text decoded as UTF-8; the caller must close the reader.
        return new InputStreamReader(new FileInputStream(getFile(inStylesheet)), "UTF-8");
    }

    public File getFile(String inStylesheet) {
        return new File(fieldStylesheetRoot, inStylesheet);
    }

    /**
     * Drops the compiled stylesheet, so that a rewritten one is read again.
     */
    public synchronized void reload(String inStylesheet) throws Exception {
        // Canonicalises just as get does so that the key matches; removing an absent key does
        // nothing.
        fieldTransformers.remove(getFile(inStylesheet).getCanonicalFile());
    }
}
