/*
 * Implements a group backed by one XML file, using FileSystemObject for reading, writing and
 * properties. The constructor parses the file through load(), resolving each member name against
 * the manager, so the users must already be loaded before groups; FileSystemUserManager.load keeps
 * that order. Each member is also given the group through FileSystemUser.addGroup, so the group
 * and the user point at each other. Every change updates memory first and then rewrites the whole
 * file with save(). The casts to FileSystemUser mean that only users from the file-backed manager
 * can join.
 */
package com.rensadex.users.filesystem;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.rensadex.users.UserManagerException;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A group kept as a file: its name, the names of its members, its permissions and properties.
 */
public class FileSystemGroup extends FileSystemObject implements Group {

    protected String fieldName;
    protected FileSystemUserManager fieldUserManager;
    /**
     * The members are User objects, not names. The manager hands back one object per name, so a
     * user named twice in the file is held once.
     */
    protected Set fieldUsers = new java.util.HashSet();
    /**
     * A TreeSet keeps permissions sorted and unique, so save() writes them in alphabetical order.
     */
    protected Set fieldPermissions = new TreeSet();

    /**
     * Reads the group file and joins the members it names (users the manager knows) to it.
     */
    protected FileSystemGroup(File inGroupFile, FileSystemUserManager inUserManager) throws UserManagerException {
        super(inGroupFile);
        fieldUserManager = inUserManager;
        load();
    }

    public String getName() {
        return fieldName;
    }

    public Collection getUsers() {
        // Returns the live set rather than a copy. Changing it directly skips save(), and
        // deleteGroup iterates it.
        return fieldUsers;
    }

    public Collection getPermissions() {
        return fieldPermissions;
    }

    public boolean hasPermission(String inPermission) {
        return fieldPermissions.contains(inPermission);
    }

    public void addPermission(String inPermission) throws UserManagerException {
        fieldPermissions.add(inPermission);
        save();
    }

    public void removePermission(String inPermission) throws UserManagerException {
        fieldPermissions.remove(inPermission);
        save();
    }

    public void addUser(User inUser) throws UserManagerException {
        // Both sides of the link are updated before the group file is rewritten.
        fieldUsers.add(inUser);
        ((FileSystemUser) inUser).addGroup(this);
        save();
    }

    public void removeUser(User inUser) throws UserManagerException {
        fieldUsers.remove(inUser);
        ((FileSystemUser) inUser).removeGroup(this);
        save();
    }

    protected void load() throws UserManagerException {
        fieldName = getRootElement().element("group-name").getTextTrim();
        Element usersElem = getRootElement().element("users");
        if (usersElem != null) {
            Iterator iter = usersElem.elementIterator("user");
            while (iter.hasNext()) {
                // A name with no loaded user is dropped without an error. The next save() then
                // leaves it out of the file.
                User user = fieldUserManager.getUser(((Element) iter.next()).getTextTrim());
                if (user != null) {
                    fieldUsers.add(user);
                    ((FileSystemUser) user).addGroup(this);
                }
            }
        }
        Element permissionsElem = getRootElement().element("permissions");
        if (permissionsElem != null) {
            Iterator iter = permissionsElem.elementIterator("permission");
            while (iter.hasNext()) {
                fieldPermissions.add(((Element) iter.next()).getTextTrim());
            }
        }
        // The properties element may be absent, as in files written by createGroup. The properties
        // are then left empty.
        loadProperties(getRootElement().element("properties"));
    }

    protected void save() throws UserManagerException {
        DocumentFactory factory = DocumentFactory.getInstance();
        Element groupElem = factory.createElement("group");
        groupElem.addElement("group-name").setText(getName());
        Element usersElem = groupElem.addElement("users");
        // Member names are sorted here because fieldUsers is a HashSet with no stable order. For
        // example, bob and alice are written as alice, then bob.
        Set names = new TreeSet();
        for (Iterator iter = fieldUsers.iterator(); iter.hasNext();) {
            names.add(((User) iter.next()).getUserName());
        }
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            usersElem.addElement("user").setText((String) iter.next());
        }
        Element permissionsElem = groupElem.addElement("permissions");
        for (Iterator iter = fieldPermissions.iterator(); iter.hasNext();) {
            permissionsElem.addElement("permission").setText((String) iter.next());
        }
        groupElem.add(createPropertiesElement(factory, "properties"));
        // Writes the file and also replaces the cached root element, so a later load() would see
        // this content.
        saveDocument(factory.createDocument(groupElem));
    }
}
