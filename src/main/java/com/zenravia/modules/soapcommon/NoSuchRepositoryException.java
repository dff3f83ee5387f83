package com.zenravia.modules.soapcommon;

import com.zenravia.WSPException;

/**
 * Thrown when no repository of the requested name is defined.
 */
public class NoSuchRepositoryException extends WSPException {

    public NoSuchRepositoryException(String inMsg) {
        super(inMsg);
    }
}
