/*
 * Checks ServerInterface's post and upload against an in-process JDK HttpServer on a free local
 * port. The server records each request's path and body and chooses its answer by path.
 * API_ROOT_PATH points at the server in setup and is restored afterwards. Each callback adds one
 * line to answers, and awaitAnswers idles the main looper until the expected count arrives, which
 * lets callbacks posted to the main thread run.
 */
package com.lorraro.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.net.http.JsonResponseCallback;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerInterfaceTest {

    private HttpServer server;
    private String root;
    private final List<String> requests = new ArrayList<String>();
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers by path: /api/ok succeeds, /api/ended is a refusal in the envelope, /api/down an HTTP error.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                // The handler runs on the server's threads while the test reads on its own thread,
                // so adding to requests is synchronized.
                synchronized (requests) {
                    requests.add(path + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            // /down still sends a JSON body with status 200, but the HTTP status is 500; the
            // assertions below show the transport error wins over the body.
            String body = path.endsWith("/ended") ? "{\"status\":907,\"info\":\"ended\"}"
                    : "{\"status\":200,\"info\":\"done\",\"data\":{\"user_id\":\"7\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("/down") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // API_ROOT_PATH is static, so the old value is saved here and restored in stopServer for
        // other tests.
        root = ServerInterface.API_ROOT_PATH;
        ServerInterface.API_ROOT_PATH = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ServerInterface.API_ROOT_PATH = root;
    }

    private JsonResponseCallback record() {
        return new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                // Keeps only the data object, so a reply without data records null.
                answers.add(errcode + " " + errmsg + " " + (json == null ? null : json.optJSONObject("data")));
                return false;
            }
        };
    }

    /**
     * Makes at most 500 rounds of about 10 ms, roughly five seconds; then the count must equal n
     * exactly, so an extra answer also fails.
     */
    private void awaitAnswers(int n) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, answers.size());
    }

    @Test
    public void postsFormsToTheApiRootAndHandsOnTheEnvelope() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", "7");
        params.put("roomid", 12);
        // Each call waits for its answer before the next starts, so answers and requests stay in
        // call order.
        ServerInterface.ins().post("/api/ok", "T", params, record());
        awaitAnswers(1);
        ServerInterface.ins().post("/api/ended", "T", params, record());
        awaitAnswers(2);
        ServerInterface.ins().post("/api/down", "T", params, record());
        awaitAnswers(3);
        // A refusal keeps the envelope's status and info as code and message, while the HTTP 500
        // gives the transport code and reason phrase with no data.
        assertEquals("200 done {\"user_id\":\"7\"}", answers.get(0));
        assertEquals("907 ended null", answers.get(1));
        assertEquals("500 Internal Server Error null", answers.get(2));
        String first = requests.get(0);
        // The params travel as form fields in the request body.
        assertTrue(first, first.startsWith("/api/ok ") && first.contains("uid=7") && first.contains("roomid=12"));

        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        }
        // upload takes a full URL rather than a path under the root, and sends the file as a
        // multipart part named upload_file with its bytes in the body; it is the fourth request,
        // at index 3.
        ServerInterface.ins().upload(ServerInterface.API_ROOT_PATH + "/api_photo/upload_photo/", "T", params,
                new Pair<String, File>("upload_file", photo), record());
        awaitAnswers(4);
        String upload = requests.get(3);
        assertTrue(upload, upload.startsWith("/api_photo/upload_photo/ ")
                && upload.contains("name=\"upload_file\"") && upload.contains("JPEGDATA"));
    }
}
