/*
 * Creates a user through the site's user manager from two required parameters; both are read
 * before the manager is called, so a failure reading either creates nothing.
 */
package com.zenravia.modules.admin.users;

import com.zenravia.WSPException;

import java.util.Map;

/**
 * Creates the user "username" with the password "password".
 */
public class CreateUserCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String userName = getRequiredParameter(inParameters, "username");
        String password = getRequiredParameter(inParameters, "password");
        try {
            getUserManager().createUser(userName, password);
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
