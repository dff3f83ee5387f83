package com.zenravia.modules.soapcommon;

import com.zenravia.WSPException;

/**
 * The publishing service offered over SOAP: reads and writes the content of a file in one
 * of the site's named repositories.
 */
public interface WSPPublishingService {

    /**
     * @return the content of the file at <b>inPath</b> in the repository <b>inRepositoryName</b>
     */
    String get(String inRepositoryName, String inPath) throws WSPException;

    /**
     * Saves <b>inContent</b> to the file at <b>inPath</b> in the repository <b>inRepositoryName</b>.
     */
    void put(String inRepositoryName, String inPath, String inContent) throws WSPException;
}
