/*
 * Deletes each named user in order through the user manager, resolving the name to a user just
 * before its deletion.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Deletes the users named by the (repeatable) parameter "username".
 */
public class DeleteUsersCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String[] userNames = getParameterValues(inParameters, "username");
        for (int i = 0; i < userNames.length; i++) {
            // An unknown name raises a WSPException here, and users deleted before it stay
            // deleted.
            User user = getNamedUser(userNames[i]);
            try {
                getUserManager().deleteUser(user);
            } catch (Exception e) {
                throw new WSPException(e);
            }
        }
        return null;
    }
}
