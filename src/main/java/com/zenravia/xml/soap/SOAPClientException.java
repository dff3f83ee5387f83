/*
 * Signals that SOAPClient.getService could not build a service proxy, carrying a message, a cause
 * or both.
 */
package com.zenravia.xml.soap;

import com.zenravia.WSPException;

public class SOAPClientException extends WSPException {
    public SOAPClientException(String message) {
        super(message);
    }

    public SOAPClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SOAPClientException(Throwable cause) {
        super(cause);
    }
}
