package com.zenravia.modules.cvsrepository;

import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.connection.StandardScrambler;

/**
 * A CVS root, as given by the repository's cvsroot setting, e.g. ":local:/var/cvs" or
 * ":pserver:user@host:/var/cvs".
 */
public class CVSRoot {

    protected org.netbeans.lib.cvsclient.CVSRoot fieldRoot;

    /**
     * @param inCVSRoot the CVS root string.
     * @throws IllegalArgumentException if the string is no CVS root.
     */
    public CVSRoot(String inCVSRoot) {
        fieldRoot = org.netbeans.lib.cvsclient.CVSRoot.parse(inCVSRoot);
    }

    /**
     * @return the user name of the root, or null if it names none.
     */
    public String getUserName() {
        return fieldRoot.getUserName();
    }

    /**
     * @param inUserName the user name.
     * @return a root like this one for the given user; a local root has no user.
     */
    public CVSRoot createCVSRoot(String inUserName) {
        if (fieldRoot.isLocal()) {
            return new CVSRoot(":local:" + fieldRoot.getRepository());
        }
        return new CVSRoot(":" + fieldRoot.getMethod() + ":"
            + (inUserName != null ? inUserName + "@" : "") + fieldRoot.getHostName() + ":"
            + (fieldRoot.getPort() != 0 ? String.valueOf(fieldRoot.getPort()) : "")
            + fieldRoot.getRepository());
    }

    /**
     * @return the root as a string, without a password.
     */
    public String getCVSRootString() {
        return fieldRoot.toString();
    }

    /**
     * Creates an unopened connection to this root: a pserver connection with the given
     * password, else the library's connection for the method (":local:" runs `cvs server`).
     *
     * @param inPassword the password.
     * @return the Connection.
     */
    public Connection createConnection(String inPassword) {
        if (org.netbeans.lib.cvsclient.CVSRoot.METHOD_PSERVER.equals(fieldRoot.getMethod())) {
            PServerConnection connection = new PServerConnection(fieldRoot);
            connection.setEncodedPassword(StandardScrambler.getInstance().scramble(inPassword));
            return connection;
        }
        return ConnectionFactory.getConnection(fieldRoot);
    }
}
