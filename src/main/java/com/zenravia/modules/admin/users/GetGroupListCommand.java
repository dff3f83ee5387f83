package com.zenravia.modules.admin.users;

import com.zenravia.WSPException;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts all groups, sorted by name, into the context as "groups".
 */
public class GetGroupListCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Map result = new HashMap();
        try {
            result.put("groups", getUserManager().getGroups());
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return result;
    }
}
