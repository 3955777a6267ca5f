/*
 * Tests HS_NetworkService's request helpers against a com.sun.net.httpserver server bound to the
 * loopback address on a free port. Its one handler stores the method, URI, headers and body of
 * each request in fields, then answers with whatever status and reply the test set beforehand.
 * Each test therefore sets reply, calls one helper, and checks both the parsed result and what was
 * sent. A new server, HS_Config and service are made before every test, and the server is stopped
 * after it. The last test instead uses a bare ServerSocket that accepts and closes connections, to
 * count retries.
 */
package com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** HS_NetworkService and HS_Adapter against a small server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLibraryTest {
    private HttpServer server;
    private String base;
    private HS_Config config;
    private HS_NetworkService service;
    /** What the server answers next, and what it last received. */
    private int status = 200;
    private String reply = "";
    private String method, uri, body;
    private Headers headers;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            // ISO-8859-1 maps each byte to one char, so the body compares byte for byte, multipart
            // file bytes included.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The reply is encoded first so the length sent in the headers counts bytes, not
            // chars.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        config = new HS_Config(base);
        // The service keeps this config, so setters a test calls on config later still change the
        // next request's headers.
        service = new HS_NetworkService(null, config);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static List<NameValuePair> pairs(String... nameValues) {
        // Arguments are read as name, value, name, value; integer division drops an odd trailing
        // name, so three arguments give one pair.
        NameValuePair[] pairs = new NameValuePair[nameValues.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new BasicNameValuePair(nameValues[2 * i], nameValues[2 * i + 1]);
        }
        return Arrays.asList(pairs);
    }

    @Test
    public void htmlFromGetPostAndMultipartPost() throws Exception {
        reply = "<html><body><p id=\"r\">found</p></body></html>";
        Document doc = service.HtmlResponseFromGet("/search", pairs("no", "MP09AB1234", "page", "2"));
        assertEquals("found", doc.getElementById("r").text());
        assertEquals("GET", method);
        // The pairs become the query string in their given order, after a "?".
        assertEquals("/search?no=MP09AB1234&page=2", uri);

        doc = service.HtmlResponseFromPost("/form", pairs("owner", "A & B", "no", "MP09"));
        assertEquals("found", doc.getElementById("r").text());
        assertEquals("POST", method);
        // The body is form-encoded: the space becomes "+" and "&" becomes "%26".
        assertEquals("owner=A+%26+B&no=MP09", body);

        // Although the configured content type is urlencoded, the multipart request arrives as
        // multipart/form-data with a boundary, so the multipart helper sets its own.
        config.setContentType("application/x-www-form-urlencoded");
        File file = File.createTempFile("photo", ".txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.US_ASCII));
        // In the second list the values are file paths; each gives a part with the file's name as
        // filename and its bytes as content.
        doc = service.HtmlResponseFromMultipartPost("/upload", pairs("caption", "front"), pairs("photo", file.getPath()));
        assertEquals("found", doc.getElementById("r").text());
        assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(body.matches("(?s).*name=\"caption\"\r\n\r\nfront\r\n.*"));
        assertTrue(body.matches("(?s).*name=\"photo\"; filename=\"" + file.getName() + "\".*\r\n\r\nfile content\r\n.*"));
        file.delete();
    }

    @Test
    public void jsonObjectAndArray() throws Exception {
        reply = "{\"owner\":\"RAMESH\",\"year\":2015}";
        JSONObject object = service.JSONObjectFromPost("/vehicle", pairs("no", "MP09AB1234"));
        assertEquals("RAMESH", object.getString("owner"));
        assertEquals(2015, object.getInt("year"));
        assertEquals("no=MP09AB1234", body);

        reply = "[\"MP09AB1234\",\"MP04CD5678\"]";
        JSONArray array = service.JSONArrayFromGet("/vehicles", pairs("city", "INDORE"));
        assertEquals(2, array.length());
        assertEquals("MP04CD5678", array.getString(1));
        assertEquals("/vehicles?city=INDORE", uri);
    }

    @Test
    public void xmlPullParserWalksTheReply() throws Exception {
        reply = "<vehicles><vehicle no=\"MP09AB1234\">SWIFT</vehicle><vehicle no=\"MP04CD5678\">SHINE</vehicle></vehicles>";
        // With a null file list the request is still multipart, carrying only the text part.
        XmlPullParser parser = service.XmlPullParserFromMultipartPost("/xml", pairs("city", "INDORE"), null);
        StringBuilder walked = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("vehicle")) {
                // nextText reads the element's text and moves to its end tag, so the loop's next()
                // carries on after each vehicle.
                walked.append(parser.getAttributeValue(null, "no")).append('=').append(parser.nextText()).append(';');
            }
        }
        assertEquals("MP09AB1234=SWIFT;MP04CD5678=SHINE;", walked.toString());
        assertTrue(body.contains("name=\"city\"\r\n\r\nINDORE"));
    }

    @Test
    public void postValuesByURLConnectionSendsTheBodyAsGiven() throws Exception {
        config.setContentType("application/json");
        reply = "accepted\nline two";
        String answer = service.postValuesByURLConnection(base + "/raw", "{\"no\":\"MP09AB1234\"}");
        // The newline in the reply is lost: the lines come back joined with no separator,
        // "accepted\nline two" giving "acceptedline two".
        assertEquals("acceptedline two", answer);
        assertEquals("POST", method);
        assertEquals("{\"no\":\"MP09AB1234\"}", body);
        // The body goes out unchanged, and the header comes from config rather than from the body.
        assertEquals("application/json", headers.getFirst("Content-Type"));
    }

    @Test
    public void configuredHeadersAreSentAndNullOnesLeftOut() throws Exception {
        config.setUserAgent("Mozilla/5.0");
        config.setAccept("text/html");
        config.setCookie("ASP.NET_SessionId=abc");
        config.setReferer(base + "/search");
        config.setContentType("application/x-www-form-urlencoded");
        service.post("/form", pairs("no", "MP09AB1234"));
        assertEquals("Mozilla/5.0", headers.getFirst("User-Agent"));
        assertEquals("text/html", headers.getFirst("Accept"));
        assertEquals("ASP.NET_SessionId=abc", headers.getFirst("Cookie"));
        assertEquals(base + "/search", headers.getFirst("Referer"));
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
        // Accept-Language is never set on config and arrives absent, so unset headers are left
        // out.
        assertNull(headers.getFirst("Accept-Language"));
        // post puts the pairs in the body only, so the URI has no query string.
        assertEquals("/form", uri);
    }

    @Test
    public void nonOkReplyIsReadAsEmpty() throws Exception {
        status = 404;
        reply = "<html>missing</html>";
        // A 404 reply's body is dropped: post and get both give an empty string, not null, and get
        // accepts null pairs.
        assertEquals("", service.post("/missing", pairs("no", "MP09AB1234")));
        assertEquals("", service.get("/missing", null));
    }

    @Test
    public void refusedEveryAttemptGivesNullAfterMaxAttempts() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // The socket accepts and closes at once, so each attempt fails without any HTTP answer;
        // each accept counts one attempt.
        try (ServerSocket refusing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread closer = new Thread(() -> {
                while (true) {
                    try (Socket socket = refusing.accept()) {
                        attempts.incrementAndGet();
                    } catch (Exception closed) {
                        // accept throws once try-with-resources closes the socket, which ends the
                        // thread.
                        return;
                    }
                }
            });
            closer.start();
            HS_Config refused = new HS_Config("http://127.0.0.1:" + refusing.getLocalPort());
            // Three attempts with a 1 ms back-off keep the test quick. After the third failure
            // post gives null, unlike the empty string of a non-OK reply, and the count shows
            // exactly three connections.
            refused.setMaxAttamp(3);
            refused.setBackOffMiliSec(1);
            assertNull(new HS_NetworkService(null, refused).post("/search", pairs("no", "MP09AB1234")));
            assertEquals(3, attempts.get());
        }
    }
}
