/*
 * Represents one user stored as an XML file. The constructor loads the user name, password and
 * properties from the file's root element, and save rebuilds the whole document from those same
 * three parts and writes it back. Passwords are stored as a prefixed salt-and-PBKDF2 string made
 * by hashPassword and checked by authenticate, which still accepts values stored without the
 * prefix. A permission holds if any of the user's groups grants it or the user's own property for
 * it is "true"; group membership lives only in memory.
 */
package com.rensadex.users.filesystem;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.rensadex.users.UserManagerException;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class FileSystemUser extends FileSystemObject implements User {

    /** A stored password is this prefix, then its salt and PBKDF2 hash in Base64, split by "$". */
    protected static final String HASH_PREFIX = "{PBKDF2}";

    protected String fieldUserName;
    protected String fieldPassword;
    /**
     * Created lazily by getGroups, so go through that method; the field stays null until first
     * use.
     */
    protected Set fieldGroups;

    protected FileSystemUser(File inUserFile) throws UserManagerException {
        super(inUserFile);
        // Runs after the superclass constructor, so the root element it reads is already
        // available.
        load();
    }

    public String getUserName() {
        return fieldUserName;
    }

    public Collection getGroups() {
        if (fieldGroups == null) {
            fieldGroups = new HashSet(3);
        }
        return fieldGroups;
    }

    public boolean hasPermission(String inPermission) {
        Iterator iter = getGroups().iterator();
        while (iter.hasNext()) {
            Group group = (Group) iter.next();
            if (group.hasPermission(inPermission)) {
                return true;
            }
        }
        // Only the exact string "true" grants the permission directly; a missing property or any
        // other value gives false.
        return "true".equals(get(inPermission));
    }

    public void setPassword(String inPassword) throws UserManagerException {
        fieldPassword = hashPassword(inPassword);
        // Each change rewrites the whole user file with a new random salt, so the same password
        // stores a different string each time.
        save();
    }

    protected void load() throws UserManagerException {
        fieldUserName = getRootElement().element("user-name").getTextTrim();
        fieldPassword = getRootElement().element("password").getTextTrim();
        loadProperties(getRootElement().element("properties"));
    }

    protected String getPassword() {
        return fieldPassword;
    }

    public boolean authenticate(String inPassword) {
        if (inPassword == null) {
            return false;
        }
        if (!getPassword().startsWith(HASH_PREFIX)) {
            // a password written before hashing is compared as it stands
            return inPassword.equals(getPassword());
        }
        // A 16-byte salt and a 32-byte hash encode to 24 Base64 characters, then "$", then 44
        // characters. Base64 never produces "$", so index 0 is the salt and index 1 is the hash.
        String[] saltAndHash = getPassword().substring(HASH_PREFIX.length()).split("\\$");
        try {
            // Recomputes the hash with the stored salt and compares every byte with
            // MessageDigest.isEqual; a hashing failure counts as a failed login.
            return MessageDigest.isEqual(Base64.getDecoder().decode(saltAndHash[1]),
                pbkdf2(inPassword, Base64.getDecoder().decode(saltAndHash[0])));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    protected static String hashPassword(String inPassword) throws UserManagerException {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            return HASH_PREFIX + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(pbkdf2(inPassword, salt));
        } catch (GeneralSecurityException e) {
            throw new UserManagerException("Cannot hash the password", e);
        }
    }

    private static byte[] pbkdf2(String inPassword, byte[] inSalt) throws GeneralSecurityException {
        // Uses 10000 iterations and a 256-bit key; changing either makes every stored hash stop
        // matching.
        PBEKeySpec spec = new PBEKeySpec(inPassword.toCharArray(), inSalt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    public String getFirstName() {
        return (String) get("firstName");
    }

    public String getLastName() {
        return (String) get("lastName");
    }

    public String getEmail() {
        return (String) get("email");
    }

    protected void addGroup(Group inGroup) throws UserManagerException {
        // Changes only the in-memory set; save writes no groups.
        getGroups().add(inGroup);
    }

    protected void removeGroup(Group inGroup) throws UserManagerException {
        getGroups().remove(inGroup);
    }

    protected void save() throws UserManagerException {
        DocumentFactory factory = DocumentFactory.getInstance();
        Element userElem = factory.createElement("user");

        Element userNameElem = factory.createElement("user-name");
        userNameElem.setText(getUserName());
        userElem.add(userNameElem);

        Element passwordElem = factory.createElement("password");
        passwordElem.setText(getPassword());
        userElem.add(passwordElem);

        Element propertiesElem = createPropertiesElement(factory, "properties");
        userElem.add(propertiesElem);

        saveDocument(factory.createDocument(userElem));
    }

}
