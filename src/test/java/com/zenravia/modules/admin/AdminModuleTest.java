/*
 * Drives the admin pages of one sample site shared by every test and logged on as admin before any
 * runs, then checks the files each command leaves in WEB-INF/users, WEB-INF/groups and the site
 * tree. As the tests share that site and its session, each restores the admin logon after logging
 * on as someone else and deletes what it created. One test starts a separate site to check that an
 * anonymous or wrongly logged-on session is sent to logon.
 */
package com.zenravia.modules.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenravia.WspTestSite;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin module on the sample site, logged on as the sample administrator.
 */
public class AdminModuleTest {

    /**
     * Shared by all tests; its cookie holds the admin session.
     */
    private static WspTestSite site;

    @BeforeClass
    public static void start() throws Exception {
        site = new WspTestSite();
        // Gets an admin session cookie that every later request reuses.
        site.logon("admin", "admin");
    }

    @AfterClass
    public static void stop() throws Exception {
        site.close();
    }

    private static String read(String inPath) throws Exception {
        // Reads straight from the served copy to see what a command stored.
        return new String(Files.readAllBytes(site.file(inPath).toPath()), "UTF-8");
    }

    @Test
    public void adminPagesNeedThePrivilege() throws Exception {
        // A fresh site has its own files and no session cookie, so it acts as a logged-off
        // browser.
        try (WspTestSite anonymous = new WspTestSite()) {
            anonymous.post("/admin/users/index.html", "action", "createUser", "username", "mallory", "password", "x");
            // The command is answered with a redirect to logon instead of being run, so no user
            // file appears.
            assertEquals(302, anonymous.status);
            assertTrue(anonymous.location, anonymous.location.contains("/admin/logon.html?origURL="));
            assertFalse(anonymous.file("WEB-INF/users/mallory.xml").exists());

            // A wrong password grants nothing, so the page still redirects.
            anonymous.logon("admin", "wrong");
            anonymous.get("/admin/users/index.html");
            assertEquals(302, anonymous.status);
        }
    }

    @Test
    public void userCommandsKeepTheStore() throws Exception {
        String page = site.post("/admin/users/index.html", "action", "createUser", "username", "jane", "password", "secret");
        assertEquals(200, site.status);
        assertTrue(page, page.contains("<li class=\"user\">jane</li>"));
        String jane = read("WEB-INF/users/jane.xml");
        // The stored password carries a {PBKDF2} prefix, and the plain text must not appear in the
        // file.
        assertTrue(jane, jane.contains("<password>{PBKDF2}") && !jane.contains("secret"));

        site.post("/admin/users/index.html", "action", "setUserPassword", "username", "jane", "password", "new");
        // Repeated propertyName/propertyValue pairs are posted in order: email with its value,
        // then lastName with Doe.
        site.post("/admin/users/index.html", "action", "createUserProperties", "username", "jane",
            "propertyName", "email", "propertyValue", "jane@localhost", "propertyName", "lastName", "propertyValue", "Doe");
        site.post("/admin/users/index.html", "action", "updateUserProperties", "username", "jane",
            "propertyName", "lastName", "propertyValue", "Roe");
        site.post("/admin/users/index.html", "action", "deleteUserProperties", "username", "jane", "propertyName", "email");
        jane = read("WEB-INF/users/jane.xml");
        // The password changed but is still stored hashed (no ">new<"), and lastName was updated
        // from Doe to Roe.
        assertTrue(jane, jane.contains("<password>{PBKDF2}") && !jane.contains(">new<") && jane.contains("Roe"));
        assertFalse(jane, jane.contains("jane@localhost"));

        // creating a property that is set already is refused and changes nothing
        site.post("/admin/users/index.html", "action", "createUserProperties", "username", "jane",
            "propertyName", "lastName", "propertyValue", "Moe");
        // Still Roe rather than Moe.
        assertTrue(read("WEB-INF/users/jane.xml").contains("Roe"));

        // the new password logs on, the old one not
        site.logon("jane", "secret");
        // A failed logon answers 200, showing the logon page again.
        assertEquals(200, site.status);
        site.logon("jane", "new");
        // A successful logon answers with a 302 redirect.
        assertEquals(302, site.status);
        // Restores the admin session that the rest of this test and the other tests rely on.
        site.logon("admin", "admin");
        site.post("/admin/users/index.html", "action", "deleteUsers", "username", "jane");
        assertFalse(site.file("WEB-INF/users/jane.xml").exists());
    }

    @Test
    public void groupCommandsKeepTheStore() throws Exception {
        site.post("/admin/users/index.html", "action", "createUser", "username", "bob", "password", "pw");
        site.post("/admin/users/index.html", "action", "createGroup", "groupname", "writers");
        site.post("/admin/users/index.html", "action", "addUsersToGroup", "groupname", "writers", "username", "bob");
        // Two permission fields grant both; the next command takes one of them back.
        site.post("/admin/users/index.html", "action", "addGroupPermissions", "groupname", "writers",
            "permission", "wsp.administration", "permission", "wsp.edit");
        site.post("/admin/users/index.html", "action", "removeGroupPermissions", "groupname", "writers", "permission", "wsp.edit");
        String group = read("WEB-INF/groups/writers.xml");
        assertTrue(group, group.contains("<user>bob</user>") && group.contains("<permission>wsp.administration</permission>"));
        assertFalse(group, group.contains("wsp.edit"));

        // Both actions in the query run, each adding its own list to the page.
        String page = site.get("/admin/users/index.html?action=getGroupUserList&groupname=writers&action=getUserGroupList&username=bob");
        assertTrue(page, page.contains("Members of writers: bob"));
        assertTrue(page, page.contains("Groups of bob: writers"));

        // bob now holds wsp.administration through the group
        site.logon("bob", "pw");
        site.get("/admin/users/index.html");
        // 200 instead of a 302 to logon shows the privilege granted through the group took effect.
        assertEquals(200, site.status);
        // Back to admin for the rest of this test and for later tests.
        site.logon("admin", "admin");

        site.post("/admin/users/index.html", "action", "removeUsersFromGroup", "groupname", "writers", "username", "bob");
        assertFalse(read("WEB-INF/groups/writers.xml").contains("bob"));
        // The member was removed first; now the group file itself is deleted.
        site.post("/admin/users/index.html", "action", "deleteGroups", "groupname", "writers");
        assertFalse(site.file("WEB-INF/groups/writers.xml").exists());
    }

    @Test
    public void fileManagerCopiesMovesDeletesAndUploads() throws Exception {
        String tree = site.get("/admin/files/index.html");
        // The tree starts collapsed: folders appear as links but their files are not listed.
        assertTrue(tree, tree.contains(">docs</a>") && !tree.contains("notes.txt"));
        tree = site.get("/admin/files/index.html?action=expandTreeNode&path=/docs");
        assertTrue(tree, tree.contains("notes.txt"));

        site.post("/admin/files/index.html", "action", "copyPage", "path", "/index.html", "newPath", "/docs/copy.html");
        assertEquals(read("index.html"), read("docs/copy.html"));
        // Copying a page also copies its .xconf companion file.
        assertEquals(read("index.html.xconf"), read("docs/copy.html.xconf"));
        assertTrue(site.get("/admin/files/index.html").contains("copy.html"));

        site.post("/admin/files/index.html", "action", "movePage", "path", "/docs/copy.html", "newPath", "/docs/moved.html");
        assertFalse(site.file("docs/copy.html").exists());
        // Moving a page carries its .xconf file along.
        assertTrue(site.file("docs/moved.html").exists() && site.file("docs/moved.html.xconf").exists());

        site.post("/admin/files/index.html", "action", "deletePage", "path", "/docs/moved.html");
        assertFalse(site.file("docs/moved.html").exists() || site.file("docs/moved.html.xconf").exists());

        // a path climbing out of its folder is refused
        site.post("/admin/files/index.html", "action", "deletePage", "path", "/docs/../index.html");
        // The "../" path would reach the top index.html, which must still exist.
        assertTrue(site.file("index.html").exists());

        // A multipart body built by hand: a basePath field and a file part whose filename carries
        // a Windows-style path.
        String boundary = "----wspboundary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"basePath\"\r\n\r\n/images\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\pics\\dot.gif\"\r\n"
            + "Content-Type: image/gif\r\n\r\nGIF89a-data\r\n--" + boundary + "--\r\n";
        // ISO-8859-1 maps each character to one byte, so the ASCII body is sent as written.
        site.request("/admin/files/index.html?action=uploadFile", "multipart/form-data; boundary=" + boundary, body.getBytes("ISO-8859-1"));
        assertEquals(200, site.status);
        // The file lands under basePath with only the last segment of the client's filename,
        // dot.gif.
        assertEquals("GIF89a-data", read("images/dot.gif"));
    }
}
