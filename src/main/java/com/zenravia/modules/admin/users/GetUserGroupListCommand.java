/*
 * Loads a required user and builds a name-ordered list of its groups, returned together with the
 * user itself.
 */
package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Puts the user "username" into the context as "editUser" and its groups, sorted by name, as "userGroups".
 */
public class GetUserGroupListCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        User user = getNamedUser(getRequiredParameter(inParameters, "username"));
        // A TreeMap keyed by group name does the sorting, so groups "staff" then "admins" come out
        // as admins, staff; two groups with the same name would leave only the later one.
        Map groups = new TreeMap();
        Iterator iter = user.getGroups().iterator();
        while (iter.hasNext()) {
            Group group = (Group) iter.next();
            groups.put(group.getName(), group);
        }
        Map result = new HashMap();
        result.put("editUser", user);
        result.put("userGroups", new ArrayList(groups.values()));
        return result;
    }
}
