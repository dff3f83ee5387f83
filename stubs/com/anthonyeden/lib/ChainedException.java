/*
 * Stand-in for EdenLib's ChainedException (EdenLib is not served by any
 * package registry): an exception that carries a root cause.
 */
package com.anthonyeden.lib;

public class ChainedException extends Exception {

    private Throwable rootCause;

    public ChainedException(String inMessage, Throwable inRootCause) {
        // The cause is kept here and not handed to Exception, so that subclasses may still
        // call initCause themselves.
        super(inMessage);
        rootCause = inRootCause;
    }

    public Throwable getRootCause() {
        return rootCause;
    }
}
