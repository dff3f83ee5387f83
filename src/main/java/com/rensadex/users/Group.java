/*
 * Declares what a group offers: a name, its member users, a set of permission strings and
 * key/value properties. Its changing methods declare UserManagerException because an
 * implementation may store each change at once.
 */
package com.rensadex.users;

import java.util.Collection;
import java.util.Map;

/**
 * A named group of users that grants its permissions to its members.
 */
public interface Group {

    String getName();

    Collection getUsers();

    boolean hasPermission(String inPermission);

    Object get(String inKey);

    void put(String inKey, Object inValue) throws UserManagerException;

    Map getProperties();

    void addUser(User inUser) throws UserManagerException;

    void removeUser(User inUser) throws UserManagerException;

    Collection getPermissions();

    void addPermission(String inPermission) throws UserManagerException;

    void removePermission(String inPermission) throws UserManagerException;
}
