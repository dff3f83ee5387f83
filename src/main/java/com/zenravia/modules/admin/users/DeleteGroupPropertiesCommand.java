/*
 * Clears the named properties of an existing group by storing null under each name; any exception
 * from the group is wrapped in a WSPException.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.zenravia.WSPException;

import java.util.Map;

/**
 * Removes from the group "groupname" the properties named by the (repeatable) parameter "propertyName".
 */
public class DeleteGroupPropertiesCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Group group = getNamedGroup(getRequiredParameter(inParameters, "groupname"));
        String[] names = getParameterValues(inParameters, "propertyName");
        try {
            // Names are used exactly as given, neither trimmed nor checked for being set, unlike
            // the create and update commands.
            for (int i = 0; i < names.length; i++) {
                group.put(names[i], null);
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
