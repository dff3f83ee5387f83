/*
 * Builds a throwaway accounts home with a template site, an Ant build file that copies it and a
 * server config, plus an entity config under a temporary folder named by ofbiz.home. It then has
 * AccountCreator define an account for a newly signed-up user. The test checks the copied site,
 * the site's own user and group store, the host added to the server config, the datasource added
 * to the entity config and the domain stored on the user. Last, it points notifyWorld at a
 * loopback SMTP receiver and inspects the recorded dialogue.
 */
package com.zenravia.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensadex.users.User;
import com.rensadex.users.filesystem.FileSystemUserManager;
import com.zenravia.WspTestSite;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An account made from a template through Ant, its host added to the server config, its entity
 * config written, and the notification mailed to a loopback SMTP receiver.
 */
public class AccountCreatorTest {

    /**
     * Every folder below comes from here and is deleted after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void createsAccountAndMailsNotification() throws Exception {
        File home = temp.newFolder("accounts");
        write(home, "template/index.html", "<h1>New site</h1>");
        write(home, "template/WEB-INF/groups/administrators.xml",
            "<group><group-name>administrators</group-name><permissions/><users/></group>");
        // The target copies the template into a folder named after the user, using the accountsDir
        // and username properties that AccountCreator is expected to set.
        write(home, "antcopy.xml", "<project name='accounts'>"
            + "<target name='createAccountWithOfbiz'><copy todir='${accountsDir}/${username}'>"
            + "<fileset dir='${accountsDir}/template'/></copy></target></project>");
        write(home, "server.xml", "<resin><host id='www.zenravia.com'><app-dir>/www</app-dir>"
            + "<access-log id='a.log'/><error-log id='e.log'/></host></resin>");
        File ofbiz = temp.newFolder("ofbiz");
        write(ofbiz, "commonapp/etc/entityengine.xml", "<entity-config>"
            + "<delegator name='default'><group-map group-name='org' datasource-name='localhsql'/></delegator>"
            + "<datasource name='localhsql'><inline-jdbc jdbc-uri='jdbc:hsqldb:x'/></datasource></entity-config>");
        // A JVM-wide system property, still set after the test ends.
        System.setProperty("ofbiz.home", ofbiz.getPath());

        FileSystemUserManager signups = new FileSystemUserManager();
        signups.setUserDirectory(temp.newFolder("users"));
        signups.setGroupDirectory(temp.newFolder("groups"));
        signups.load();
        // Sign-up store, separate from the new site's store; the sitetype set next appears in the
        // mail subject checked at the end.
        User owner = signups.createUser("alice", "pw");
        owner.put("sitetype", "shop");

        AccountCreator creator = new AccountCreator(home.getPath());
        assertTrue(creator.isValidUserName("alice"));
        creator.defineAccount(owner, "secret", true);

        File site = new File(home, "alice");
        assertTrue(new File(site, "index.html").exists());
        // Loads the new site's own store to check that the owner got the given password and joined
        // administrators.
        FileSystemUserManager users = new FileSystemUserManager();
        users.setUserDirectory(new File(site, "WEB-INF/users"));
        users.setGroupDirectory(new File(site, "WEB-INF/groups"));
        users.load();
        assertTrue(users.getUser("alice").authenticate("secret"));
        assertTrue(users.getGroup("administrators").getUsers().contains(users.getUser("alice")));
        String server = read(new File(home, "server.xml"));
        // The new host entry is expected to be named after the user and to carry an
        // order-management web-app path.
        assertTrue(server, server.contains("id=\"alice.sitehost.example\"") && server.contains("/ofbiz/ordermgr"));
        String entities = read(new File(ofbiz, "commonapp/etc/entityengine.xml"));
        // The new datasource is named after the user and keeps its data under the site's
        // WEB-INF/data folder.
        assertTrue(entities, entities.contains("datasource-name=\"alice\"") && entities.contains(site.getPath() + "/WEB-INF/data/ofbiz"));
        assertEquals("alice.sitehost.example", owner.get("domain"));

        StringBuilder mail = new StringBuilder();
        // Backlog of one on a free loopback port; the receiver thread accepts the single
        // connection notifyWorld makes.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread receiver = new Thread(() -> WspTestSite.receiveMail(smtp, mail));
            receiver.start();
            creator.notifyWorld(owner, "127.0.0.1:" + smtp.getLocalPort());
            // Waits at most ten seconds, after which the assertions check whatever was recorded.
            receiver.join(10000);
        }
        // The transcript holds the client's raw lines, so envelope and header lines match
        // directly.
        assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<sales-list@sitehost.example>"));
        assertTrue(mail.toString(), mail.toString().contains("Subject: alice setup on shop"));
    }

    private static void write(File inDir, String inPath, String inText) throws Exception {
        File file = new File(inDir, inPath);
        // Creates the nested folders that the paths above need.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), inText);
    }

    private static String read(File inFile) throws Exception {
        return Files.readString(inFile.toPath());
    }
}
