/*
 * Signals that a Filter could not decide whether a user passes, keeping a message and cause.
 */
package com.rensadex.filter;

import com.anthonyeden.lib.ChainedException;

public class FilterException extends ChainedException {

    public FilterException(String inMessage, Throwable inRootCause) {
        super(inMessage, inRootCause);
    }
}
