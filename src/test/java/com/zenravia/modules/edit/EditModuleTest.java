/*
 * Drives the edit module on the sample site through HTTP requests made by WspTestSite, with one
 * fresh site per test, closed by try-with-resources. A test changes user with site.logon, and what
 * one request sets, such as edit mode, a lock or the revision being viewed, carries over to later
 * requests. The tests cover edit-mode decoration, edit locks between admin and a second editor
 * made with addEditor, saving content with a notification mail caught by a local socket, writing
 * files, page configs and stylesheets, spell checking, and revisions and copies of a page kept in
 * CVS. The CVS test builds its repository with the helpers from CVSRepositoryTest.
 */
package com.zenravia.modules.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenravia.WspTestSite;
import com.zenravia.modules.cvsrepository.CVSRepositoryTest;
import com.zenravia.servlet.WspEngineTest;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The edit module on the sample site, as an editor uses it in a browser.
 */
public class EditModuleTest {

    /**
     * Reads a file under the copied site's root as UTF-8.
     */
    private static String read(WspTestSite inSite, String inPath) throws Exception {
        return new String(Files.readAllBytes(inSite.file(inPath).toPath()), "UTF-8");
    }

    /** Makes a user (password "pw") in the editors group, as the logged-on administrator. */
    private static void addEditor(WspTestSite inSite, String inUserName) throws Exception {
        // Both posts are admin actions, so callers log on as admin before calling this.
        inSite.post("/admin/users/index.html", "action", "createUser", "username", inUserName, "password", "pw");
        inSite.post("/admin/users/index.html", "action", "addUsersToGroup", "groupname", "editors", "username", inUserName);
    }

    @Test
    public void editModeDecoratesEditablePagesOnly() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            // Edit mode is switched on while still anonymous; after admin logs on it is still in
            // effect.
            site.get("/index.html?action=setEditMode&editMode=true");
            // Anonymous visitors get no editor decoration even in edit mode.
            assertFalse(site.get("/index.html").contains("class=\"editor\""));
            site.logon("admin", "admin");
            String page = site.get("/index.html");
            // The decorated page carries the claim-lock link for its own path and still shows the
            // generated content.
            assertTrue(page, page.contains("action=claimEditLock&amp;editPath=/index.html") && page.contains("2 + 3 = 5."));
            // The XML page rendered through XSLT gets no decoration.
            assertFalse(site.get("/docs/data.xml").contains("class=\"editor\""));
            // A page that prints the header path of the page editor that getPageEditor puts into
            // the context; $! prints nothing when the value is missing.
            Files.write(site.file("docs/editor.html").toPath(), "editor=$!pageEditor.decorationHeaderPath".getBytes("UTF-8"));
            page = site.get("/docs/editor.html?action=getPageEditor&path=/index.html");
            assertTrue(page, page.contains("editor=/admin/editors/header.html"));
            site.get("/index.html?action=setEditMode&editMode=false");
            assertFalse(site.get("/index.html").contains("class=\"editor\""));
        }
    }

    @Test
    public void aLockKeepsOthersOutUntilForcedOrReleased() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            // An anonymous claim is refused; the second request is the one whose text is checked.
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            assertTrue(site.get("/index.html?action=claimEditLock&editPath=/index.html").contains("You must log in"));
            site.logon("admin", "admin");
            addEditor(site, "eve");
            // Admin holds the lock on /index.html from here on.
            site.get("/index.html?action=claimEditLock&editPath=/index.html&edit=true");
            assertEquals(200, site.status);

            site.logon("eve", "pw");
            site.get("/index.html?action=setEditMode&editMode=true");
            site.get("/index.html?action=claimEditLock&editPath=/index.html&edit=true");
            // Eve's claim on a page admin has locked is redirected to the lock warning, which
            // names the holder as oldUsername.
            assertEquals(302, site.status);
            assertTrue(site.location, site.location.contains("/admin/editors/lock-warning.html?origURL=")
                && site.location.contains("oldUsername=admin"));
            // Cuts the Location down to the path starting at /admin/, so the site client can
            // request it.
            String warning = site.get(site.location.substring(site.location.indexOf("/admin/")));
            Matcher anyway = Pattern.compile("href=\"([^\"]*)\">Edit it anyway").matcher(warning);
            assertTrue(warning, anyway.find());
            // Following "Edit it anyway", with &amp; turned back into &, opens the editor with its
            // textarea despite admin's lock.
            assertTrue(site.get(anyway.group(1).replace("&amp;", "&")).contains("<textarea"));

            site.logon("admin", "admin");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            // Admin's own claim now redirects, so forcing the edit passed the lock to eve.
            assertEquals(302, site.status);
            site.logon("eve", "pw");
            site.get("/index.html?action=releaseEditLock&path=/index.html");
            site.logon("admin", "admin");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            // After eve releases the lock, admin can claim it again.
            assertEquals(200, site.status);
        }
    }

    @Test
    public void writtenContentIsSavedAndMailedAndUnlocks() throws Exception {
        // Filled by the receiver thread with what the site sends over SMTP.
        StringBuilder mail = new StringBuilder();
        // Port 0 picks a free loopback port, and the config edit replaces "localhost:25" with it,
        // so the site's mail goes to this socket.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             WspTestSite site = new WspTestSite(0, root -> WspEngineTest.edit(root,
                 "localhost:25", "localhost:" + smtp.getLocalPort()))) {
            Thread receiver = new Thread(() -> WspTestSite.receiveMail(smtp, mail));
            receiver.start();
            site.logon("admin", "admin");
            addEditor(site, "eve");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            // writeContent saves the text, mails the change and releases the editor's lock, as the
            // checks below show.
            site.post("/index.html", "action", "writeContent", "path", "/index.html", "content", "<p>New text</p>");
            assertTrue(site.get("/index.html").contains("<p>New text</p>"));
            // Waits at most ten seconds for the receiver to finish before reading the mail.
            receiver.join(10000);
            assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<admin@localhost>")
                && mail.toString().contains("Subject: User admin has edited /index.html"));

            site.logon("eve", "pw");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            // Eve can claim the page, so saving released admin's lock.
            assertEquals(200, site.status);
        }
        // with no from address nothing is mailed, and the lock is released all the same
        try (WspTestSite site = new WspTestSite(0, root -> WspEngineTest.edit(root, "<from-email>wsp@localhost</from-email>", ""))) {
            site.logon("admin", "admin");
            addEditor(site, "eve");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            site.post("/index.html", "action", "writeContent", "path", "/index.html", "content", "<p>Unmailed</p>");
            site.logon("eve", "pw");
            site.get("/index.html?action=claimEditLock&editPath=/index.html");
            assertEquals(200, site.status);
        }
    }

    @Test
    public void filesConfigsAndStylesheetsAreWritten() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            // writeFile takes a path relative to the site root, with no leading slash.
            site.post("/index.html", "action", "writeFile", "path", "docs/new.txt", "content", "written");
            assertEquals("written", read(site, "docs/new.txt"));
            site.post("/index.html", "action", "writeFile", "path", "../outside.txt", "content", "x");
            // A path that climbs out of the site root is not written.
            assertFalse(site.file("../outside.txt").exists());

            Files.write(site.file("docs/config.html").toPath(), "config=[$!config]".getBytes("UTF-8"));
            // Before any config has been written for the page, $!config prints nothing.
            assertTrue(site.get("/docs/config.html?action=getConfig&path=/docs/config.html").contains("config=[]"));
            site.post("/index.html", "action", "writeConfig", "path", "/docs/config.html",
                "content", "<page><title>Configured</title></page>");
            String page = site.get("/docs/config.html?action=getConfig&path=/docs/config.html");
            // After writeConfig, getConfig returns the XML that was written, starting with <page>.
            assertTrue(page, page.contains("<title>Configured</title>") && page.contains("config=[<page>"));

            // The page is served once before the change, so the check below shows that a
            // stylesheet already in use is replaced.
            site.get("/docs/data.xml");
            // Swaps the list elements in page.xsl so that the output shows which version of the
            // stylesheet was used.
            String xsl = read(site, "stylesheets/page.xsl").replace("<ul>", "<ol>").replace("</ul>", "</ol>");
            site.post("/index.html", "action", "writeStylesheet", "stylesheet", "page.xsl", "content", xsl);
            assertTrue(site.get("/docs/data.xml").contains("<ol>"));
        }
    }

    @Test
    public void spellingIsCheckedAndCorrected() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            Files.write(site.file("docs/spell.htm").toPath(), "<html><body><h1>Dogs</h1><p>The brwn dog</p></body></html>".getBytes("UTF-8"));
            String page = site.get("/admin/editors/spell/index.html?action=checkSpelling&path=/docs/spell.htm&origURL=/docs/spell.htm");
            // The first unknown word appears as input error0, holding the word, with "brown"
            // offered as a choice.
            assertTrue(page, page.contains("id='error0' name='error0' value='brwn' />") && page.contains("<option>brown</option>"));
            // Submitting the correction for the only error finishes the check and redirects to
            // origURL.
            site.post("/admin/editors/spell/index.html", "action", "checkSpelling", "nextaction", "go-next", "error0", "brown");
            assertEquals(302, site.status);
            assertTrue(site.location, site.location.endsWith("/docs/spell.htm"));
            String saved = read(site, "docs/spell.htm");
            // The saved file holds the corrected body content without the body element itself.
            assertTrue(saved, saved.contains("<h1>Dogs</h1>") && saved.contains("The brown dog") && !saved.contains("body"));

            // the checked text is shown as text
            Files.write(site.file("docs/spell.xml").toPath(), "<doc><![CDATA[if 2 < 3 the brwn dog runs]]></doc>".getBytes("UTF-8"));
            page = site.get("/admin/editors/spell/index.html?action=checkSpelling&path=/docs/spell.xml&origURL=/docs/spell.xml");
            assertTrue(page, page.contains("if 2 &lt; 3 the <input"));
            // a check started again, the one before left open, shows the page's first error again
            page = site.get("/admin/editors/spell/index.html?action=checkSpelling&path=/docs/spell.xml&origURL=/docs/spell.xml");
            assertTrue(page, page.contains("if 2 &lt; 3 the <input"));
        }
    }

    @Test
    public void aCvsPageIsRevisedAndCopiedInCvs() throws Exception {
        CVSRepositoryTest.assumeCvs();
        File temp = Files.createTempDirectory("wsp-cvs").toFile();
        File cvsroot = new File(temp, "cvsroot");
        // Builds a CVS repository with r.html at 1.1 and checks it out into the site root as "cvs"
        // before the site starts; checked exceptions are wrapped in RuntimeException inside the
        // lambda.
        try (WspTestSite site = new WspTestSite(0, root -> {
                File imported = new File(temp, "import");
                imported.mkdirs();
                try {
                    Files.write(new File(imported, "r.html").toPath(), "<p>one</p>".getBytes("UTF-8"));
                    CVSRepositoryTest.cvs(cvsroot, temp, "init");
                    CVSRepositoryTest.cvs(cvsroot, imported, "import", "-m", "Initial import", "site", "vendor", "start");
                    CVSRepositoryTest.cvs(cvsroot, root, "checkout", "-d", "cvs", "site");
                    // The page's xconf file sends /cvs/r.html to the repository named "cvs"
                    // defined below.
                    Files.write(new File(root, "cvs/r.html.xconf").toPath(), "<page><repository>cvs</repository></page>".getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                WspEngineTest.edit(root, "</site>", "<repository name=\"cvs\" classname=\"com.zenravia.modules.cvsrepository.CVSRepository\">"
                    + "<cvsroot>:local:" + cvsroot.getPath() + "</cvsroot></repository></site>");
            })) {
            site.logon("admin", "admin");
            // Saving through the editor commits revision 1.2 with the message "Edited by admin".
            site.post("/cvs/r.html", "action", "writeContent", "path", "/cvs/r.html", "content", "<p>two</p>");
            String page = site.get("/admin/editors/revisions.html?action=getRevisions&path=/cvs/r.html");
            assertTrue(page, page.contains("revision=1.2\">1.2</a>") && page.contains(": Edited by admin") && page.contains("revision=1.1\""));
            // Viewing revision 1.1 shows its content inside <pre>.
            page = site.get("/admin/editors/revisions.html?action=getRevisionContent&path=/cvs/r.html&revision=1.1");
            assertTrue(page, page.contains("<pre><p>one</p>"));
            // The request names no revision, yet the file receives 1.1's text, so the revision
            // viewed last is the one written.
            site.get("/cvs/r.html?action=writeRevisionContent&path=/cvs/r.html");
            assertEquals("<p>one</p>", read(site, "cvs/r.html").trim());
            site.post("/admin/files/index.html", "action", "copyPage", "path", "/cvs/r.html", "newPath", "/cvs/r2.html");
            // Copying the page through the file admin creates r2.html in the repository with a
            // copy message.
            assertTrue(CVSRepositoryTest.cvs(cvsroot, temp, "rlog", "site/r2.html").contains("New file copied from /cvs/r.html via WSP"));
        }
    }
}
