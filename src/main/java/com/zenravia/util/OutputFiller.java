package com.zenravia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies a stream or a reader to its end into an output; neither side is closed.
 */
public class OutputFiller {

    public void fill(InputStream inInput, OutputStream inOutput) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inInput.read(buffer)) != -1) {
            inOutput.write(buffer, 0, count);
        }
    }

    public void fill(Reader inInput, Writer inOutput) throws IOException {
        char[] buffer = new char[4096];
        int count;
        while ((count = inInput.read(buffer)) != -1) {
            inOutput.write(buffer, 0, count);
        }
    }
}
