/*
 * Creates one group through the site's user manager and wraps any exception it throws in a
 * WSPException; the command returns no result map.
 */
package com.zenravia.modules.admin.users;

import com.zenravia.WSPException;

import java.util.Map;

/**
 * Creates the group "groupname".
 */
public class CreateGroupCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String groupName = getRequiredParameter(inParameters, "groupname");
        try {
            getUserManager().createGroup(groupName);
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
