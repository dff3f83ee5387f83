package com.rensadex.users;

import java.util.Collection;

/**
 * Finds users and groups.
 */
public interface UserManager {

    /**
     * Returns the user with that name, or null when there is none (or the name is null).
     */
    User getUser(String inUserName) throws UserManagerException;

    Group getGroup(String inGroupName) throws UserManagerException;

    /**
     * @return all users, sorted by name
     */
    Collection getUsers() throws UserManagerException;

    /**
     * @return all groups, sorted by name
     */
    Collection getGroups() throws UserManagerException;

    User createUser(String inUserName, String inPassword) throws UserManagerException;

    Group createGroup(String inGroupName) throws UserManagerException;

    void deleteUser(User inUser) throws UserManagerException;

    void deleteGroup(Group inGroup) throws UserManagerException;
}
