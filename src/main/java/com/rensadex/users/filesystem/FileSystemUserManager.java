/*
 * Manages users and groups as XML files in two directories, which must be set before load() is
 * called. Both are held in TreeMaps keyed by name, so the lists are sorted. load() reads users
 * before groups, because building a group looks up its members through getUser. create methods
 * check the name, write a skeleton file and build the object from it. Delete methods first undo
 * memberships, then drop the map entry and the file. Every public method after the setters is
 * synchronized on the manager, so these steps do not interleave.
 */
package com.rensadex.users.filesystem;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.rensadex.users.UserManager;
import com.rensadex.users.UserManagerException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Keeps users and groups as XML files, one a user in the user directory (NAME.xml) and one a
 * group in the group directory. load() reads them all; changes are written at once.
 */
public class FileSystemUserManager implements UserManager {

    private static final Log log = LogFactory.getLog(FileSystemUserManager.class);

    protected File fieldUserDirectory;
    protected File fieldGroupDirectory;
    /**
     * TreeMaps with natural String order make values() come out sorted by name, as getUsers and
     * getGroups promise.
     */
    protected Map fieldUsers = new TreeMap();
    protected Map fieldGroups = new TreeMap();

    public void setUserDirectory(File inUserDirectory) {
        fieldUserDirectory = inUserDirectory;
    }

    public File getUserDirectory() {
        return fieldUserDirectory;
    }

    public void setGroupDirectory(File inGroupDirectory) {
        fieldGroupDirectory = inGroupDirectory;
    }

    public File getGroupDirectory() {
        return fieldGroupDirectory;
    }

    /**
     * Reads every user file, then every group file (which joins its members), creating the
     * directories when they are missing.
     */
    public synchronized void load() throws UserManagerException {
        // Clearing lets load() run again. Objects handed out earlier stay with their callers but
        // are no longer in the maps.
        fieldUsers.clear();
        fieldGroups.clear();
        // The result of mkdirs is ignored. The isDirectory check below covers both a directory
        // that already exists and one that could not be created.
        getUserDirectory().mkdirs();
        getGroupDirectory().mkdirs();
        if (!getUserDirectory().isDirectory() || !getGroupDirectory().isDirectory()) {
            throw new UserManagerException("Cannot use user directory " + getUserDirectory()
                + " and group directory " + getGroupDirectory());
        }
        File[] files = listXmlFiles(getUserDirectory());
        for (int i = 0; i < files.length; i++) {
            FileSystemUser user = new FileSystemUser(files[i]);
            // The key is the user-name inside the file, not the file name. If two files carry the
            // same name, the one listed later replaces the earlier one.
            fieldUsers.put(user.getUserName(), user);
        }
        files = listXmlFiles(getGroupDirectory());
        for (int i = 0; i < files.length; i++) {
            FileSystemGroup group = new FileSystemGroup(files[i], this);
            // The key is the group-name inside the file; as with users, a later file with the same
            // name replaces an earlier one.
            fieldGroups.put(group.getName(), group);
        }
        log.info("Loaded " + fieldUsers.size() + " users and " + fieldGroups.size() + " groups");
    }

    protected File[] listXmlFiles(File inDirectory) {
        File[] files = inDirectory.listFiles();
        // listFiles returns null on an I/O error or a non-directory, which is treated as empty.
        if (files == null) {
            return new File[0];
        }
        ArrayList xml = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            // For example, bob.xml is read, while bob.xml.bak and a subdirectory named x.xml are
            // skipped.
            if (files[i].isFile() && files[i].getName().endsWith(".xml")) {
                xml.add(files[i]);
            }
        }
        return (File[]) xml.toArray(new File[xml.size()]);
    }

    public synchronized User getUser(String inUserName) {
        // The guard matters because TreeMap.get(null) throws NullPointerException under natural
        // ordering.
        return (inUserName == null) ? null : (User) fieldUsers.get(inUserName);
    }

    public synchronized Group getGroup(String inGroupName) {
        return (inGroupName == null) ? null : (Group) fieldGroups.get(inGroupName);
    }

    /**
     * @return the users, sorted by name
     */
    public synchronized Collection getUsers() {
        // A copy, so callers can neither change the map nor see later changes while iterating.
        return new ArrayList(fieldUsers.values());
    }

    /**
     * @return the groups, sorted by name
     */
    public synchronized Collection getGroups() {
        return new ArrayList(fieldGroups.values());
    }

    public synchronized User createUser(String inUserName, String inPassword) throws UserManagerException {
        // Checked before the name is used to build a file path.
        checkName(inUserName);
        if (fieldUsers.containsKey(inUserName)) {
            throw new UserManagerException("User " + inUserName + " already exists");
        }
        DocumentFactory factory = DocumentFactory.getInstance();
        Element userElem = factory.createElement("user");
        userElem.addElement("user-name").setText(inUserName);
        // A null password is stored as the hash of an empty string.
        userElem.addElement("password").setText(FileSystemUser.hashPassword((inPassword == null) ? "" : inPassword));
        // An empty properties element, so the new file has the same shape as one written by
        // save().
        userElem.addElement("properties");
        File file = new File(getUserDirectory(), inUserName + ".xml");
        // The file is written first and the user object is then built from it, so the object and
        // the file agree from the start.
        FileSystemObject.writeDocument(file, factory.createDocument(userElem));
        FileSystemUser user = new FileSystemUser(file);
        fieldUsers.put(inUserName, user);
        return user;
    }

    public synchronized Group createGroup(String inGroupName) throws UserManagerException {
        checkName(inGroupName);
        if (fieldGroups.containsKey(inGroupName)) {
            throw new UserManagerException("Group " + inGroupName + " already exists");
        }
        DocumentFactory factory = DocumentFactory.getInstance();
        Element groupElem = factory.createElement("group");
        groupElem.addElement("group-name").setText(inGroupName);
        // This file has only a group-name. FileSystemGroup.load copes with the absent users,
        // permissions and properties elements.
        File file = new File(getGroupDirectory(), inGroupName + ".xml");
        FileSystemObject.writeDocument(file, factory.createDocument(groupElem));
        FileSystemGroup group = new FileSystemGroup(file, this);
        fieldGroups.put(inGroupName, group);
        return group;
    }

    /**
     * Takes the user out of its groups and deletes its file.
     */
    public synchronized void deleteUser(User inUser) throws UserManagerException {
        // Iterates a copy because removeUser calls removeGroup on this user, which may change the
        // collection being walked. Each group file is rewritten without the user.
        Iterator iter = new ArrayList(inUser.getGroups()).iterator();
        while (iter.hasNext()) {
            ((Group) iter.next()).removeUser(inUser);
        }
        fieldUsers.remove(inUser.getUserName());
        // A file that is already gone is not an error.
        delete(((FileSystemUser) inUser).getFile());
    }

    /**
     * Takes the members out of the group and deletes its file.
     */
    public synchronized void deleteGroup(Group inGroup) throws UserManagerException {
        // Only the users' side is unlinked. The group file is not rewritten because it is deleted
        // just below.
        Iterator iter = inGroup.getUsers().iterator();
        while (iter.hasNext()) {
            ((FileSystemUser) iter.next()).removeGroup(inGroup);
        }
        fieldGroups.remove(inGroup.getName());
        delete(((FileSystemGroup) inGroup).getFile());
    }

    protected void delete(File inFile) throws UserManagerException {
        // A missing file counts as deleted; only a failed delete of an existing file throws.
        if (inFile.exists() && !inFile.delete()) {
            throw new UserManagerException("Could not delete " + inFile);
        }
    }

    /**
     * A name becomes a file name, so it may not be empty nor hold a path.
     */
    protected void checkName(String inName) throws UserManagerException {
        // For example, "" and "  " are rejected, as are ".hidden", ".." and "a/b". The name bob
        // passes and becomes bob.xml.
        if (inName == null || inName.trim().length() == 0 || inName.startsWith(".")
            || inName.indexOf('/') >= 0 || inName.indexOf('\\') >= 0) {
            throw new UserManagerException("Invalid name \"" + inName + "\"");
        }
    }
}
