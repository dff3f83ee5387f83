/*
 * Withdraws permissions from an existing group; the first exception from the group stops the loop
 * and is wrapped in a WSPException.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Takes from the group "groupname" the permissions named by the (repeatable) parameter "permission".
 */
public class RemoveGroupPermissionsCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Group group = getNamedGroup(getRequiredParameter(inParameters, "groupname"));
        String[] permissions = getParameterValues(inParameters, "permission");
        try {
            for (int i = 0; i < permissions.length; i++) {
                // Each value is trimmed, but unlike granting, blank entries are not skipped and
                // reach removePermission as empty strings.
                group.removePermission(permissions[i].trim());
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
