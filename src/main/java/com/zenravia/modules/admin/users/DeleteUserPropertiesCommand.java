/*
 * Clears the named properties of an existing user by storing null under each name; any exception
 * from the user is wrapped in a WSPException.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Removes from the user "username" the properties named by the (repeatable) parameter "propertyName".
 */
public class DeleteUserPropertiesCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        User user = getNamedUser(getRequiredParameter(inParameters, "username"));
        String[] names = getParameterValues(inParameters, "propertyName");
        try {
            // Names are used exactly as given, neither trimmed nor checked for being set, unlike
            // the create and update commands.
            for (int i = 0; i < names.length; i++) {
                user.put(names[i], null);
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
