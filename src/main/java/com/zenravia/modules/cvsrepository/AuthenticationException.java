package com.zenravia.modules.cvsrepository;

/**
 * The CVS connection could not be verified, opened or closed.
 */
public class AuthenticationException extends CVSException {

    /**
     * @param inCause the exception that caused this one.
     */
    public AuthenticationException(Throwable inCause) {
        super(inCause);
    }
}
