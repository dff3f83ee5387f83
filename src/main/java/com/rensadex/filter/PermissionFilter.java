package com.rensadex.filter;

import com.rensadex.users.User;

/**
 * Passes a logged-on user who holds the permission; with no permission named, any logged-on
 * user passes.
 */
public class PermissionFilter implements Filter {

    protected String fieldPermission;

    public PermissionFilter(String inPermission) {
        fieldPermission = inPermission;
    }

    public boolean passes(User inUser) throws FilterException {
        return (inUser != null) && ((fieldPermission == null) || inUser.hasPermission(fieldPermission));
    }
}
