/*
 * Deletes each named group in order through the user manager, resolving the name to a group just
 * before its deletion.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Deletes the groups named by the (repeatable) parameter "groupname".
 */
public class DeleteGroupsCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String[] groupNames = getParameterValues(inParameters, "groupname");
        for (int i = 0; i < groupNames.length; i++) {
            // An unknown name raises a WSPException here, and groups deleted before it stay
            // deleted.
            Group group = getNamedGroup(groupNames[i]);
            try {
                getUserManager().deleteGroup(group);
            } catch (Exception e) {
                throw new WSPException(e);
            }
        }
        return null;
    }
}
