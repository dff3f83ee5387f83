package com.rensadex.users;

/**
 * Finds users and groups.
 */
public interface UserManager {

    /**
     * Returns the user with that name, or null when there is none (or the name is null).
     */
    User getUser(String inUserName) throws UserManagerException;

    Group getGroup(String inGroupName) throws UserManagerException;
}
