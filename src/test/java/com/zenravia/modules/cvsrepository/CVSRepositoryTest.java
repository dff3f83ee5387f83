/*
 * Tests CVSRepository against a real cvs command on a throwaway repository. Before each test,
 * setUp builds a :local: repository in a fresh temporary directory, imports index.html as module
 * "site", and checks it out as the working copy "work" under a site directory. repository() then
 * writes a site.xml that points a repository named "cvs" at that working copy and the given
 * CVSROOT, and loads it through SiteContext. The tests change files through the Repository methods
 * and check the result with cvs itself: rlog for commit messages and dead states, and a second
 * checkout for committed content. The static cvs() and assumeCvs() helpers are reused by
 * EditModuleTest.
 */
package com.zenravia.modules.cvsrepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.syrator.FileRevision;
import org.syrator.Repository;
import org.syrator.SiteContext;
import org.syrator.SyraTorContext;

import com.rensadex.users.User;

/**
 * A CVSRepository over a working copy of a module in a temporary :local: CVS repository,
 * configured by a small site config; results checked with the cvs command line.
 */
public class CVSRepositoryTest {

    /**
     * Parent of the cvsroot, import, site and check directories; setUp makes a new one before
     * every test, so tests share no repository state.
     */
    File fieldTemp;
    File fieldCvsRoot;
    File fieldSite;

    @Before
    public void setUp() throws Exception {
        // Runs first, so a machine without cvs skips the test before any directory is made.
        assumeCvs();
        fieldTemp = Files.createTempDirectory("wsp-cvs").toFile();
        fieldCvsRoot = new File(fieldTemp, "cvsroot");
        cvs(fieldCvsRoot, fieldTemp, "init");
        File imp = new File(fieldTemp, "import");
        write(new File(imp, "index.html"), "<p>first</p>\n");
        // The import makes module "site" with index.html at revision 1.1, which the revision
        // checks in the first test count from.
        cvs(fieldCvsRoot, imp, "import", "-m", "Initial import", "site", "vendor", "start");
        fieldSite = new File(fieldTemp, "site");
        fieldSite.mkdirs();
        // "-d work" names the working copy "work", the same name site.xml gives as the repository
        // root.
        cvs(fieldCvsRoot, fieldSite, "checkout", "-d", "work", "site");
    }

    /**
     * Rewrites site.xml on each call, so each test can choose its own CVSROOT string, which is
     * written into the XML as it is.
     */
    Repository repository(String inCvsRoot) throws Exception {
        write(new File(fieldSite, "site.xml"), "<site><repository name=\"cvs\" default=\"true\""
            + " classname=\"com.zenravia.modules.cvsrepository.CVSRepository\"><root>work</root>"
            + "<cvsroot>" + inCvsRoot + "</cvsroot></repository></site>");
        return new SiteContext(fieldSite, "site.xml").getRepository("cvs");
    }

    @Test
    public void putCopyMoveRemoveAndRevisions() throws Exception {
        Repository repo = repository(":local:" + fieldCvsRoot.getPath());
        SyraTorContext context = new SyraTorContext(this);
        // Gives the context a user named alice, whose name then appears in the commit messages
        // checked below.
        context.put("user", user("alice"));

        // a new file in a new directory, and an edit of an imported file, both as the user
        repo.put(context, "/docs/new.html", "<p>new</p>\n".getBytes("UTF-8"));
        // Editing the imported file commits revision 1.2, and the put without a context below
        // commits 1.3.
        repo.put(context, "/index.html", "<p>second</p>\n".getBytes("UTF-8"));
        assertTrue(rlog("docs/new.html").contains("New file created by alice"));
        assertTrue(rlog("index.html").contains("Edited by alice"));

        // without a context
        repo.put("/index.html", "<p>third</p>\n".getBytes("UTF-8"));
        assertTrue(rlog("index.html").contains("User edit from WSP"));

        repo.copy("/index.html", "/copy.html");
        // The copy was taken after the third put, so its content is "<p>third</p>", as the fresh
        // checkout confirms later.
        assertTrue(rlog("copy.html").contains("New file copied from /index.html via WSP"));

        repo.move("/copy.html", "/docs/moved.html");
        assertTrue(rlog("docs/moved.html").contains("File moved from /copy.html via WSP"));
        String copyLog = rlog("copy.html");
        assertTrue(copyLog.contains("File moved to /docs/moved.html via WSP"));
        // "state: dead" is how rlog shows a file removed in CVS; a move leaves the old path dead,
        // as remove does.
        assertTrue(copyLog.contains("state: dead"));
        assertFalse(new File(fieldSite, "work/copy.html").exists());

        repo.remove("/docs/new.html");
        assertTrue(rlog("docs/new.html").contains("File removed via WSP"));
        assertTrue(rlog("docs/new.html").contains("state: dead"));
        assertFalse(new File(fieldSite, "work/docs/new.html").exists());

        // a fresh checkout holds what the repository committed
        File check = new File(fieldTemp, "check");
        check.mkdirs();
        // Checks out from the repository rather than reading the working copy, so only committed
        // changes can pass these checks.
        cvs(fieldCvsRoot, check, "checkout", "site");
        assertEquals("<p>third</p>\n", read(new File(check, "site/docs/moved.html")));
        assertFalse(new File(check, "site/docs/new.html").exists());

        // Revisions come newest first, so for index.html the list is 1.3, 1.2, 1.1.
        List revisions = repo.getRevisions("/index.html");
        FileRevision newest = (FileRevision) revisions.get(0);
        assertEquals("1.3", newest.getNumber());
        assertTrue(newest.getMessage().contains("User edit from WSP"));
        FileRevision second = (FileRevision) revisions.get(1);
        assertEquals("1.2", second.getNumber());
        assertEquals("Edited by alice", second.getMessage().trim());
        assertEquals("<p>second</p>\n", repo.getRevision("/index.html", second));
        // A FileRevision that only has a number set is enough to read that revision's content.
        FileRevision first = new FileRevision();
        first.setNumber("1.1");
        assertEquals("<p>first</p>\n", repo.getRevision("/index.html", first));
        // reading an old revision leaves the working copy as it was
        assertEquals("<p>third</p>\n", read(new File(fieldSite, "work/index.html")));
    }

    @Test
    public void putFailsBeforeWritingWhenTheRepositoryIsUnreachable() throws Exception {
        // Points the CVSROOT at a directory that does not exist, so any cvs call against it fails.
        Repository repo = repository(":local:" + new File(fieldTemp, "missing").getPath());
        try {
            repo.put("/index.html", "<p>lost</p>\n".getBytes("UTF-8"));
            fail("put into an unreachable CVS repository");
        } catch (CVSException expected) {
        }
        // The working file still has the imported text, so the failure came before the new content
        // was written.
        assertEquals("<p>first</p>\n", read(new File(fieldSite, "work/index.html")));
    }

    static User user(String inName) {
        // Answers getUserName with the given name; every other User method returns null from the
        // proxy.
        return (User) Proxy.newProxyInstance(User.class.getClassLoader(), new Class[] {User.class},
            (proxy, method, args) -> "getUserName".equals(method.getName()) ? inName : null);
    }

    String rlog(String inPath) throws Exception {
        // Runs in fieldTemp against the repository module path, e.g. "docs/new.html" becomes
        // "site/docs/new.html", so it reads the repository's history and not the working copy.
        return cvs(fieldCvsRoot, fieldTemp, "rlog", "site/" + inPath);
    }

    /** Skips the test when there is no cvs command. */
    public static void assumeCvs() throws Exception {
        try {
            // A non-zero exit of "cvs --version" skips the test; an IOException, as when no cvs
            // program is found, skips it too.
            Assume.assumeTrue(new ProcessBuilder("cvs", "--version").start().waitFor() == 0);
        } catch (java.io.IOException e) {
            Assume.assumeNoException("no cvs binary", e);
        }
    }

    /** Runs cvs on the repository in the directory, failing on a non-zero exit; returns its output. */
    public static String cvs(File inCvsRoot, File inDir, String... inArgs) throws Exception {
        // Builds the command as cvs -d <root> followed by the arguments; cvs(root, dir, "init")
        // becomes ["cvs", "-d", root, "init"].
        String[] command = new String[inArgs.length + 3];
        command[0] = "cvs";
        command[1] = "-d";
        command[2] = inCvsRoot.getPath();
        System.arraycopy(inArgs, 0, command, 3, inArgs.length);
        // Stderr is merged into stdout, so one stream holds cvs's error text for the failure
        // message below.
        Process process = new ProcessBuilder(command).directory(inDir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // The output is read fully before waitFor, so a cvs that writes a lot cannot block on
            // a full pipe while the test waits for it to exit.
            in.transferTo(out);
        }
        String output = out.toString("UTF-8");
        // On a non-zero exit, the message shows the arguments and everything cvs printed.
        assertEquals("cvs " + String.join(" ", inArgs) + ": " + output, 0, process.waitFor());
        return output;
    }

    static void write(File inFile, String inContent) throws Exception {
        // Creates missing parent directories, as for import/index.html in setUp.
        inFile.getParentFile().mkdirs();
        Files.write(inFile.toPath(), inContent.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File inFile) throws Exception {
        return new String(Files.readAllBytes(inFile.toPath()), StandardCharsets.UTF_8);
    }
}
