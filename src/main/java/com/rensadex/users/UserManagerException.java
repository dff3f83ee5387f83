/*
 * Reports failures of user and group storage, such as a file that cannot be read, written or
 * deleted.
 */
package com.rensadex.users;

import com.anthonyeden.lib.ChainedException;

public class UserManagerException extends ChainedException {

    public UserManagerException(String inMessage) {
        // No underlying cause.
        super(inMessage, null);
    }

    public UserManagerException(String inMessage, Throwable inRootCause) {
        super(inMessage, inRootCause);
    }
}
