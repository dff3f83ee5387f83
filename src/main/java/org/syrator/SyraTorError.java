/*
 * Pairs a throwable raised during rendering with the context it was raised in, and carries a
 * consumed flag that starts false and changes only through setConsumed.
 */
package org.syrator;

/**
 * An error raised while rendering, with the context it was raised in.
 */
public class SyraTorError {

    protected Throwable fieldError;
    protected SyraTorContext fieldContext;
    protected boolean fieldConsumed;

    public SyraTorError(Throwable inError, SyraTorContext inContext) {
        fieldError = inError;
        fieldContext = inContext;
    }

    public Throwable getError() {
        return fieldError;
    }

    public SyraTorContext getContext() {
        return fieldContext;
    }

    public boolean isConsumed() {
        return fieldConsumed;
    }

    public void setConsumed(boolean inConsumed) {
        fieldConsumed = inConsumed;
    }
}
