/*
 * Stores and reads site files as plain files under one folder, mapping each site path through
 * pathToFile onto the context root plus the configured root. loadConfiguration fills the name,
 * root and write flag. A site context must be set before any path is resolved, because pathToFile
 * reads its context root. Text is UTF-8 both ways: get decodes the whole file, and the String puts
 * encode before reaching writeFile. Both context-taking puts write the same way as the plain ones,
 * and revision queries throw.
 */
package org.syrator.repository.filesystem;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.util.OutputFiller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.syrator.FileRevision;
import org.syrator.Repository;
import org.syrator.SiteContext;
import org.syrator.SyraTorContext;

/**
 * A repository of plain files below a root directory of the site. Its configuration may name
 * the root ("root", relative to the context root; the context root itself by default) and make
 * it read-only ("write-allowed" false). It keeps no history.
 */
public class FileSystemRepository implements Repository {

    /**
     * Charset that get decodes with and the String puts encode with; the two must match for text
     * to round-trip.
     */
    public static final String ENCODING = "UTF-8";

    protected SiteContext fieldSiteContext;
    protected String fieldName;
    /**
     * Empty by default, so files sit directly under the context root, since File(parent, "")
     * resolves to the parent itself.
     */
    protected String fieldRoot = "";
    /**
     * Only loadConfiguration changes it.
     */
    protected boolean fieldWriteAllowed = true;

    public void setSiteContext(SiteContext inSiteContext) {
        fieldSiteContext = inSiteContext;
    }

    public SiteContext getSiteContext() {
        return fieldSiteContext;
    }

    public void loadConfiguration(Configuration inConfig) throws Exception {
        fieldName = inConfig.getAttribute("name");
        String root = inConfig.getChildValue("root");
        if (root != null) {
            fieldRoot = root;
        }
        // Only the exact string "false" turns writing off; a missing element (null) or any other
        // value, such as "FALSE" or "no", leaves it on.
        fieldWriteAllowed = !"false".equals(inConfig.getChildValue("write-allowed"));
    }

    public String getName() {
        return fieldName;
    }

    /**
     * @return the root directory, relative to the context root
     */
    public String getRoot() {
        return fieldRoot;
    }

    public boolean isWriteAllowed() {
        return fieldWriteAllowed;
    }

    /**
     * The file of a site path, e.g. "/docs/a.html" is ROOT/docs/a.html.
     */
    public File pathToFile(String inPath) {
        // The site path is resolved as a child, so its leading slash does not make it absolute:
        // "/docs/a.html" with root "site" gives CONTEXT/site/docs/a.html.
        return new File(new File(getSiteContext().getContextRoot(), getRoot()), inPath);
    }

    public boolean exists(String inPath) {
        return pathToFile(inPath).exists();
    }

    public InputStream getInputStream(String inPath) throws Exception {
        return new FileInputStream(pathToFile(inPath));
    }

    public String get(String inPath) throws Exception {
        InputStream in = getInputStream(inPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // OutputFiller copies the stream into memory, so the whole file is held as bytes
            // before decoding.
            new OutputFiller().fill(in, out);
            return new String(out.toByteArray(), ENCODING);
        } finally {
            in.close();
        }
    }

    public void put(String inPath, byte[] inContent) throws Exception {
        writeFile(inPath, inContent);
    }

    public void put(String inPath, String inContent) throws Exception {
        // Encodes with ENCODING, so get gives the same text back.
        put(inPath, inContent.getBytes(ENCODING));
    }

    public void put(SyraTorContext inContext, String inPath, byte[] inContent) throws Exception {
        // The context argument is not read; this writes exactly as put(path, bytes) does.
        writeFile(inPath, inContent);
    }

    public void put(SyraTorContext inContext, String inPath, String inContent) throws Exception {
        put(inContext, inPath, inContent.getBytes(ENCODING));
    }

    protected void writeFile(String inPath, byte[] inContent) throws Exception {
        File file = pathToFile(inPath);
        // Missing folders are made first, so a put into a new folder works; the null check covers
        // a file with no parent.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Opening the stream replaces any existing content of the file.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(inContent);
        } finally {
            out.close();
        }
    }

    public void remove(String inPath) throws Exception {
        File file = pathToFile(inPath);
        // A missing file counts as already removed; only an existing file that cannot be deleted
        // throws.
        if (file.exists() && !file.delete()) {
            throw new Exception("Could not remove " + inPath);
        }
    }

    public void copy(String inSrcPath, String inDestPath) throws Exception {
        InputStream in = getInputStream(inSrcPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole source is read into memory and written through writeFile, so destination
            // folders are made and an existing destination is overwritten.
            new OutputFiller().fill(in, out);
            writeFile(inDestPath, out.toByteArray());
        } finally {
            in.close();
        }
    }

    public void move(String inSrcPath, String inDestPath) throws Exception {
        File dest = pathToFile(inDestPath);
        // Destination folders are made first, as renameTo does not create them.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // renameTo signals failure by returning false instead of throwing, so the false is turned
        // into an exception; whether it crosses file systems or replaces an existing target
        // depends on the platform.
        if (!pathToFile(inSrcPath).renameTo(dest)) {
            throw new Exception("Could not move " + inSrcPath + " to " + inDestPath);
        }
    }

    public List getRevisions(String inPath) throws Exception {
        // Revision queries always throw, since plain files keep no history.
        throw new UnsupportedOperationException("A file system repository keeps no revisions");
    }

    public String getRevision(String inPath, FileRevision inRevision) throws Exception {
        throw new UnsupportedOperationException("A file system repository keeps no revisions");
    }
}
