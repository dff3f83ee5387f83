/*
 * Loads a required group and builds a name-ordered list of its members, returned together with the
 * group itself.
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
 * Puts the group "groupname" into the context as "group" and its members, sorted by name, as "groupUsers".
 */
public class GetGroupUserListCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Group group = getNamedGroup(getRequiredParameter(inParameters, "groupname"));
        // A TreeMap keyed by user name does the sorting, so members "carol" then "alice" come out
        // as alice, carol; two members with the same name would leave only the later one.
        Map users = new TreeMap();
        Iterator iter = group.getUsers().iterator();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            users.put(user.getUserName(), user);
        }
        Map result = new HashMap();
        result.put("group", group);
        result.put("groupUsers", new ArrayList(users.values()));
        return result;
    }
}
