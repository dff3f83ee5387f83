/*
 * Calls the site's SOAP publishing service through SOAPClient proxies for WSPPublishingService.
 * First a port is found free and then closed, so a call to it shows that a connection failure
 * comes back as SOAPClientRuntimeException with the ConnectException as its cause. The site is
 * then started on that same port, with the service URL in wsp.xml rewritten to it. The test checks
 * put and get against the site's files and the service's errors, and checks that /soap.html, which
 * loads services through the soapclient module, shows the notes text.
 */
package com.zenravia.modules.soapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenravia.WSPException;
import com.zenravia.WspTestSite;
import com.zenravia.modules.soapcommon.NoSuchRepositoryException;
import com.zenravia.modules.soapcommon.WSPPublishingService;
import com.zenravia.xml.soap.SOAPClient;
import com.zenravia.xml.soap.SOAPClientRuntimeException;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The site's publishing service under Axis, reached by the SOAP client: directly, and from
 * the sample page /soap.html through the soapclient module's load-services action.
 */
public class PublishingServiceTest {

    @Test
    public void getAndPutOverSoap() throws Exception {
        int port;
        // Binding port 0 on loopback and closing the socket at once gives a port with no listener,
        // used for the failing call and then for the site.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // with no server there, the client's failure carries its cause
        WSPPublishingService nowhere = (WSPPublishingService) SOAPClient.getService(
            "http://127.0.0.1:" + port + "/services/WSPPublishingService", "urn:WSPPublishingService", WSPPublishingService.class);
        try {
            nowhere.get("default", "/docs/notes.txt");
            fail("no server answered");
        } catch (SOAPClientRuntimeException expected) {
            // The message shows the cause when the assertion fails.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof ConnectException);
        }
        String url = "http://127.0.0.1:" + port + "/services/WSPPublishingService";
        // The site listens on the reserved port, and its configured service URL is changed from
        // the default on port 8080 to this one.
        try (WspTestSite site = new WspTestSite(port, root -> {
                try {
                    File config = new File(root, "WEB-INF/wsp.xml");
                    Files.writeString(config.toPath(), Files.readString(config.toPath())
                        .replace("http://localhost:8080/services/WSPPublishingService", url));
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            })) {
            WSPPublishingService service = (WSPPublishingService)
                SOAPClient.getService(url, "urn:WSPPublishingService", WSPPublishingService.class);

            // Content with angle brackets comes back unchanged, both from the file on disk and
            // from get.
            service.put("default", "/docs/soap.txt", "put <over> SOAP");
            assertEquals("put <over> SOAP", Files.readString(site.file("docs/soap.txt").toPath()));
            assertEquals("put <over> SOAP", service.get("default", "/docs/soap.txt"));

            try {
                // An unknown repository name is rejected with NoSuchRepositoryException.
                service.put("nowhere", "/docs/x.txt", "x");
                fail("unknown repository accepted");
            } catch (NoSuchRepositoryException expected) {
            }
            try {
                // Reading a file that does not exist fails with WSPException.
                service.get("default", "/docs/missing.txt");
                fail("missing file read");
            } catch (WSPException expected) {
            }

            String page = site.get("/soap.html");
            assertEquals(200, site.status);
            assertTrue(page, page.contains("Plain notes, served as they are."));
        }
    }
}
