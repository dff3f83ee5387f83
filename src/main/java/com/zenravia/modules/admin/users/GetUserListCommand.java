package com.zenravia.modules.admin.users;

import com.zenravia.WSPException;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts all users, sorted by name, into the context as "users".
 */
public class GetUserListCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Map result = new HashMap();
        try {
            result.put("users", getUserManager().getUsers());
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return result;
    }
}
