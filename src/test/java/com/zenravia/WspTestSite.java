package com.zenravia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A copy of the sample site (src/main/webapp) served by Jetty on a free loopback port, and a
 * browser for it that keeps its session cookie.
 */
public class WspTestSite implements AutoCloseable {

    /**
     * Folder of the served copy; tests read and change site files through it.
     */
    public final File root;
    private final Server server;
    private final int port;
    /**
     * Name=value part of the last Set-Cookie seen, sent with every later request; null until the
     * server sets one.
     */
    private String cookie;

    /**
     * Status of the latest request, overwritten by each call.
     */
    public int status;
    /**
     * Location header of the latest response, or null when it had none.
     */
    public String location;

    public WspTestSite() throws Exception {
        this(0, null);
    }

    /** Serves on the port (0: a free one), after inPrepare (when not null) has seen the copied site. */
    public WspTestSite(int inPort, java.util.function.Consumer<File> inPrepare) throws Exception {
        // Each instance gets its own copy, so changes made in one test reach neither the source
        // tree nor other instances.
        root = Files.createTempDirectory("wsp-site").toFile();
        Path source = new File("src/main/webapp").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Files.walk yields a folder before its contents, so each folder is created before
                // its files are copied into it.
                Path target = root.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (inPrepare != null) {
            // Runs before the server starts, so files written here are read at startup.
            inPrepare.accept(root);
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // 0 asks for any free port; the bound one is read back after start.
        connector.setPort(inPort);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext(root.getPath(), "/");
        // The test's class path is searched first, so the webapp sees the same classes as the
        // test.
        webapp.setParentLoaderPriority(true);
        // A failing webapp startup throws from server.start instead of leaving a broken app
        // serving.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        // Read only after start, when a requested port of 0 has been bound.
        port = connector.getLocalPort();
    }

    public File file(String inPath) {
        return new File(root, inPath);
    }

    /** GETs a path and query, e.g. "/index.html?action=x"; returns the body. */
    public String get(String inPathAndQuery) throws IOException {
        return request(inPathAndQuery, null, null);
    }

    /** POSTs name/value pairs as a form; returns the body. */
    public String post(String inPath, String... inNamesAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments alternate name and value; an odd count throws on the last name. Repeated names
        // give repeated fields, e.g. ("a","1","a","2") gives "a=1&a=2".
        for (int i = 0; i < inNamesAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(inNamesAndValues[i], "UTF-8")).append('=')
                .append(URLEncoder.encode(inNamesAndValues[i + 1], "UTF-8"));
        }
        return request(inPath, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
    }

    /** POSTs a body of the given content type; returns the body. */
    public String request(String inPathAndQuery, String inContentType, byte[] inBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + inPathAndQuery).openConnection();
        // Redirects are returned as they are, so status and location show the 302 and its target.
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (inBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", inContentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(inBody);
            }
        }
        status = connection.getResponseCode();
        location = connection.getHeaderField("Location");
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only the part before the first ";", e.g. "JSESSIONID=abc; Path=/" gives
            // "JSESSIONID=abc".
            cookie = setCookie.split(";")[0];
        }
        // For error statuses the body is in the error stream, and getInputStream would throw; the
        // error stream may be null, which gives an empty body.
        InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        return body.toString("UTF-8");
    }

    /** Logs on through the site's logon page. */
    public void logon(String inUserName, String inPassword) throws IOException {
        // The session cookie from the logon response is kept, so later calls run as this user;
        // status shows how logon went.
        post("/admin/logon.html", "action", "logon", "username", inUserName, "password", inPassword);
    }

    public void close() throws Exception {
        // The temporary folder stays on disk.
        server.stop();
    }

    /** A minimal SMTP receiver: accepts one message and records the dialogue. */
    public static void receiveMail(ServerSocket inServer, StringBuilder inMail) {
        // Serves a single connection and then closes it; the dialogue ends at QUIT or at end of
        // stream.
        try (Socket socket = inServer.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // Greeting goes first, since an SMTP client waits for it before sending commands.
            out.print("220 test\r\n");
            out.flush();
            boolean data = false;
            for (String line; (line = in.readLine()) != null; ) {
                // Locked because the test thread reads the builder while this thread appends.
                synchronized (inMail) {
                    inMail.append(line).append('\n');
                }
                if (data) {
                    // While in DATA mode, every line is recorded but none is answered until the
                    // lone "." that ends the message.
                    if (line.equals(".")) {
                        data = false;
                        out.print("250 ok\r\n");
                    }
                } else if (line.startsWith("DATA")) {
                    data = true;
                    out.print("354 go\r\n");
                } else if (line.startsWith("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    return;
                } else {
                    // Any other command, such as MAIL or RCPT, gets a plain success reply.
                    out.print("250 ok\r\n");
                }
                out.flush();
            }
        } catch (Exception ex) {
            // The error goes into the transcript, so a failing assertion shows it.
            inMail.append(ex);
        }
    }
}
