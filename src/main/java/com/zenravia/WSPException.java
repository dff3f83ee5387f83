/*
 * Checked exception that carries an optional path naming where the error occurred, alongside the
 * message and root cause.
 */
package com.zenravia;

import com.anthonyeden.lib.ChainedException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WSPException extends ChainedException {
    protected String fieldPathWithError;

    public WSPException(String inMsg) {
        this(inMsg, (Throwable)null);
    }
    public WSPException(String inMsg, String inPath) {
        this(inMsg, null, inPath);
    }

    public WSPException(String inMsg, Throwable inRootCause, String inPath) {
        super(inMsg, inRootCause);

        // Also records the root cause as the standard Throwable cause, which toStackTrace reads.
        initCause(inRootCause);
        setPathWithError(inPath);
    }

    public WSPException(String inMsg, Throwable inRootCause) {
        this(inMsg, inRootCause, null);
    }

    public WSPException(Throwable inRootCause, String inPath) {
        this(null, inRootCause, inPath);
    }

    public WSPException(Throwable inRootCause) {
        // Takes the cause's message, so a null cause throws NullPointerException here.
        this(inRootCause.getMessage(), inRootCause);
    }

    public String toStackTrace() {
        StringWriter out = new StringWriter();
        // Prints the root cause's trace when there is one, otherwise this exception's own trace.
        if (getCause() != null) {
            getCause().printStackTrace(new PrintWriter(out));
        } else {
            printStackTrace(new PrintWriter(out));
        }
        return out.toString();
    }

    public String getPathWithError() {
        return fieldPathWithError;
    }

    public void setPathWithError(String fieldPathWithError) {
        this.fieldPathWithError = fieldPathWithError;
    }
}
