package com.zenravia.modules.cvsrepository;

/**
 * A file that does not belong to the CVS working copy was to be added or removed.
 */
public class ForeignFileException extends CVSException {

    /**
     * @param inMessage the message.
     */
    public ForeignFileException(String inMessage) {
        super(inMessage);
    }
}
