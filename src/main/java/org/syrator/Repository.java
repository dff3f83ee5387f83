package org.syrator;

import com.anthonyeden.lib.config.Configuration;

import java.io.InputStream;
import java.util.List;

/**
 * Where the site's content is read from and written to, by site path.
 */
public interface Repository {

    void setSiteContext(SiteContext inSiteContext);

    void loadConfiguration(Configuration inConfig) throws Exception;

    String getName();

    boolean isWriteAllowed();

    boolean exists(String inPath);

    InputStream getInputStream(String inPath) throws Exception;

    String get(String inPath) throws Exception;

    void put(String inPath, byte[] inContent) throws Exception;

    void put(String inPath, String inContent) throws Exception;

    /**
     * Puts content on behalf of the user in the context.
     */
    void put(SyraTorContext inContext, String inPath, byte[] inContent) throws Exception;

    void put(SyraTorContext inContext, String inPath, String inContent) throws Exception;

    void remove(String inPath) throws Exception;

    void copy(String inSrcPath, String inDestPath) throws Exception;

    void move(String inSrcPath, String inDestPath) throws Exception;

    /**
     * @return the FileRevisions of the path, newest first
     * @throws UnsupportedOperationException when the repository keeps no history
     */
    List getRevisions(String inPath) throws Exception;

    String getRevision(String inPath, FileRevision inRevision) throws Exception;
}
