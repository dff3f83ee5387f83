package com.rensadex.filter;

import com.rensadex.users.User;

/**
 * Decides whether a user passes, for instance to view or edit a page.
 */
public interface Filter {

    boolean passes(User inUser) throws FilterException;
}
