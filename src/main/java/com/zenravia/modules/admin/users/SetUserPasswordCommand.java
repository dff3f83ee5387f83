/*
 * Replaces the password of an existing user; the user is resolved before the new password is read.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Sets the password of the user "username" to "password".
 */
public class SetUserPasswordCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        User user = getNamedUser(getRequiredParameter(inParameters, "username"));
        try {
            user.setPassword(getRequiredParameter(inParameters, "password"));
        } catch (WSPException e) {
            throw e;
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
