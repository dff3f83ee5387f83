package org.syrator;

import java.io.OutputStream;

/**
 * Writes a page, with whatever header and footer the wrapper adds, to a stream.
 */
public interface PageWrapper {

    void wrap(SyraTorContext inContext, String inPath, OutputStream inOutputStream, boolean inUnstyled) throws Throwable;
}
