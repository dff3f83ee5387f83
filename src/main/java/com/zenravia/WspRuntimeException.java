package com.zenravia;

/**
 * An unchecked failure of the WSP engine, with its cause.
 */
public class WspRuntimeException extends RuntimeException {

    public WspRuntimeException(String inMessage) {
        super(inMessage);
    }

    public WspRuntimeException(Throwable inCause) {
        super(inCause);
    }

    public WspRuntimeException(String inMessage, Throwable inCause) {
        super(inMessage, inCause);
    }
}
