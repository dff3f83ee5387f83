/*
 * Adds each named user to an existing group; the group is resolved first, then each user in turn
 * just before being added.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Adds the users named by the (repeatable) parameter "username" to the group "groupname".
 */
public class AddUsersToGroupCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Group group = getNamedGroup(getRequiredParameter(inParameters, "groupname"));
        String[] userNames = getParameterValues(inParameters, "username");
        for (int i = 0; i < userNames.length; i++) {
            // An unknown name raises a WSPException here; users added before it stay in the group,
            // as nothing is undone.
            User user = getNamedUser(userNames[i]);
            try {
                group.addUser(user);
            } catch (Exception e) {
                throw new WSPException(e);
            }
        }
        return null;
    }
}
