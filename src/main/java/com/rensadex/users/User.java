package com.rensadex.users;

import java.util.Collection;
import java.util.Map;

/**
 * A user of the site, with a name, a password, groups, permissions and properties.
 */
public interface User {

    String getUserName();

    Collection getGroups();

    boolean hasPermission(String inPermission);

    boolean authenticate(String inPassword);

    void setPassword(String inPassword) throws UserManagerException;

    String getFirstName();

    String getLastName();

    String getEmail();

    Object get(String inKey);

    void put(String inKey, Object inValue) throws UserManagerException;

    Map getProperties();
}
