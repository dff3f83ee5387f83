package com.zenravia.modules.soapcommon;

import com.zenravia.WSPException;

/**
 * Thrown when content is put into a repository that allows no writing.
 */
public class ReadOnlyRepositoryException extends WSPException {

    public ReadOnlyRepositoryException(String inMsg) {
        super(inMsg);
    }
}
