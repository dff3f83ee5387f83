/*
 * Unchecked exception that SOAPClient uses to report failed calls and SOAP faults that the called
 * interface method does not declare.
 */
package com.zenravia.xml.soap;

public class SOAPClientRuntimeException extends RuntimeException {
    public SOAPClientRuntimeException() {
        super();
    }

    public SOAPClientRuntimeException(String message) {
        super(message);
    }

    public SOAPClientRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SOAPClientRuntimeException(Throwable cause) {
        super(cause);
    }
}
