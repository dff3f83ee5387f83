package com.zenravia.modules.cvsrepository;

/**
 * An error while talking to the CVS repository.
 */
public class CVSException extends Exception {

    /**
     * @param inMessage the message.
     */
    public CVSException(String inMessage) {
        super(inMessage);
    }

    /**
     * @param inCause the exception that caused this one.
     */
    public CVSException(Throwable inCause) {
        super(inCause);
    }
}
