/*
 * Serves the sample site through the WSP filter and engine with WspTestSite and checks what a
 * browser would see: each page type from its generator inside the template, logon for a protected
 * page, error and 404 pages, and the order in which startup, global, path and parameter actions
 * run. Each test uses its own site; edit() changes the copied wsp.xml before the site starts and
 * is shared with other tests. The action test records stages in ProbeAction's static list, so it
 * clears that list first.
 */
package com.zenravia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.syrator.ProbeAction;

import com.zenravia.WspTestSite;

/**
 * The sample site served through WspFilter and WspEngine, as a browser uses it.
 */
public class WspEngineTest {

    @Test
    public void pagesAreGeneratedByTheirGeneratorInsideTheTemplate() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            // The root path serves index.html, and its Velocity expression is evaluated to "2 + 3
            // = 5."
            String page = site.get("/");
            assertEquals(200, site.status);
            assertTrue(page, page.contains("<title>Welcome</title>") && page.contains("2 + 3 = 5."));
            page = site.get("/docs/tidy.htm");
            assertTrue(page, page.contains("<div class=\"header\">") && page.contains("<b>old-style page</b>"));
            page = site.get("/docs/data.xml");
            // All whitespace is removed before comparing, so line breaks in the XSLT output do not
            // matter.
            assertTrue(page, page.replaceAll("\\s+", "").contains("<li>Firstitem</li><li>Seconditem</li>"));
            page = site.get("/docs/notes.txt");
            assertEquals("Plain notes, served as they are.", page.trim());

            // a stylesheet given the request's data, asked for without a query string
            Files.copy(site.file("docs/data.xml").toPath(), site.file("docs/params.xml").toPath());
            Files.write(site.file("docs/params.xml.xconf").toPath(), ("<page><generator name=\"xslt\"><stylesheet>page.xsl</stylesheet>"
                + "<use-request-parameters>true</use-request-parameters></generator></page>").getBytes());
            page = site.get("/docs/params.xml");
            assertEquals(200, site.status);
            assertTrue(page, page.contains("Second item"));
        }
    }

    @Test
    public void aProtectedPageAsksForLogon() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            site.get("/private/index.html");
            assertEquals(401, site.status);
            // A wrong password leaves the protected page refusing with 401.
            site.logon("admin", "wrong");
            site.get("/private/index.html");
            assertEquals(401, site.status);
            site.post("/admin/logon.html", "action", "logon", "username", "admin", "password", "admin",
                "origURL", "/private/index.html");
            // A good logon that carries origURL redirects back to that page.
            assertEquals(302, site.status);
            assertTrue(site.location, site.location.endsWith("/private/index.html"));
            String page = site.get("/private/index.html");
            assertTrue(page, page.contains("Only logged-on users see this page, admin."));
        }
    }

    @Test
    public void errorsGoToTheErrorPages() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            site.get("/missing.html");
            assertEquals(404, site.status);
            // A page that parses a template that does not exist goes to the error page.
            Files.write(site.file("broken.html").toPath(), "#parse(\"nothing.vm\")".getBytes());
            String page = site.get("/broken.html");
            assertTrue(page, page.contains("The page could not be shown"));
            // Assigning $user is refused, because "user" is reserved in page contexts.
            Files.write(site.file("reserved.html").toPath(), "#set($user = \"someone\")".getBytes());
            page = site.get("/reserved.html");
            assertTrue(page, page.contains("\"user\" is a reserved name"));

            // in edit mode a missing page goes to the 404 page, which offers the editor
            site.get("/index.html?action=setEditMode&editMode=true");
            page = site.get("/missing.html");
            assertTrue(page, page.contains("There is no page at /missing.html") && page.contains("value=\"writeContent\""));
        }
    }

    /** Replaces text in the copied site's WEB-INF/wsp.xml, before the site starts. */
    public static void edit(File inRoot, String inFind, String inReplacement) {
        try {
            Path config = new File(inRoot, "WEB-INF/wsp.xml").toPath();
            // Reads the file as UTF-8, replaces every occurrence of inFind and writes the result
            // back; if the text is missing, the file is rewritten unchanged.
            Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace(inFind, inReplacement).getBytes("UTF-8"));
        } catch (IOException e) {
            // Wrapped as unchecked so the method can be called inside the setup lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void startupGlobalPathAndParameterActionsRun() throws Exception {
        // STAGES is static and shared, so entries from earlier runs are cleared before this site
        // starts.
        ProbeAction.STAGES.clear();
        try (WspTestSite site = new WspTestSite(0, root -> edit(root, "</site>",
                "<module name=\"probe\" classname=\"org.syrator.ProbeAction\"/>"
                + "<startup-action name=\"probe\"><stage>startup</stage></startup-action>"
                + "<global-action name=\"probe\"><stage>global</stage></global-action>"
                + "<path-action path=\"/docs/*\" name=\"probe\"><stage>path</stage></path-action></site>"))) {
            Files.write(site.file("docs/probe.html").toPath(), "probed=$probed".getBytes());
            // The page shows "path" because the path action runs after the global one and sets
            // "probed" last.
            assertTrue(site.get("/docs/probe.html").contains("probed=path"));
            // The request's action runs last; it gets no configuration, so it records "parameter".
            assertTrue(site.get("/docs/probe.html?action=probe").contains("probed=parameter"));
            assertTrue(site.get("/index.html").contains("2 + 3"));
            // a missing page answers 404 and runs none of its own actions
            Files.write(site.file("docs/gone.html.xconf").toPath(), "<page><action name=\"probe\"><stage>page</stage></action></page>".getBytes());
            site.get("/docs/gone.html");
            assertEquals(404, site.status);
            assertEquals(Arrays.asList("startup", "global", "path", "global", "path", "parameter", "global", "global", "path"),
                ProbeAction.STAGES);
        }
    }
}
