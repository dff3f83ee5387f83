package com.zenravia.modules.cvsrepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The CVS server reported errors while running a command.
 */
public class CVSServerException extends CVSException {

    protected List fieldErrors;

    /**
     * @param inErrors the error messages (Strings) the server sent.
     */
    public CVSServerException(List inErrors) {
        super("CVS server reported errors: " + inErrors);
        // Copied, because the listener that holds the list clears it for the next command.
        fieldErrors = new ArrayList(inErrors);
    }

    /**
     * @param inSubstring the text to look for.
     * @return whether any of the server's error messages contains the text.
     */
    public boolean containsErrorSubstring(String inSubstring) {
        for (Iterator iter = fieldErrors.iterator(); iter.hasNext();) {
            if (((String) iter.next()).indexOf(inSubstring) >= 0) {
                return true;
            }
        }
        return false;
    }
}
