/*
 * Starts a loopback HTTP server on a port the system picks, which stores the posted body and
 * answers "received " plus the request's media type. The test then calls WeiboApi.requestPost with
 * a Bundle that holds a text field and, under "TYPE_FILE_NAME", a nested Bundle mapping a field
 * name to a file path. It checks the answer and that the body holds the text part with its UTF-8
 * content type, and the file part with its file name and bytes. setUp must start the server before
 * the test, because the URL needs the port.
 */
package com.sina.weibo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboApiTest {

    private HttpServer server;
    private String body;

    @Before
    public void setUp() throws Exception {
        // Loopback server: keeps the request body and answers with its content type.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Reading until read returns -1 gathers the whole multipart stream, whatever its
            // length, in 4096-byte chunks.
            for (int n; (n = is.read(buffer)) != -1; ) {
                in.write(buffer, 0, n);
            }
            // body is written on the server's handler thread and read by the test after
            // requestPost returns.
            body = in.toString("UTF-8");
            // split(";")[0] drops the boundary parameter, so "multipart/form-data; boundary=xyz"
            // becomes "received multipart/form-data". A request without a Content-Type header
            // would throw here instead.
            byte[] answer = ("received " + exchange.getRequestHeaders().getFirst("Content-Type").split(";")[0])
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The fixed length equals the answer's byte count, so the client reads exactly that
            // answer and no more.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test gets a fresh server and port.
        server.stop(0);
    }

    @Test
    public void postsMultipartFormAndReadsAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Requests go out only while the app is in the foreground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        File picture = new File(context.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        }
        Bundle files = new Bundle();
        files.putString("pic", picture.getAbsolutePath());
        Bundle post = new Bundle();
        post.putString("status", "hello world");
        post.putBundle("TYPE_FILE_NAME", files);

        // The port comes from the running server because port 0 in setUp left the choice to the
        // system.
        String answer = WeiboApi.requestPost(context, 903,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", null, post);

        assertEquals("received multipart/form-data", answer);
        System.out.println("server answered \"" + answer + "\" to a body of " + body.length() + " characters");
        assertTrue(body, body.contains("name=\"status\"") && body.contains("hello world"));
        // The check matches the exact quoting and spacing of the charset in the text part's
        // header.
        assertTrue(body, body.contains("Content-Type: text/plain;charset=\"UTF-8\""));
        // The file name in the part comes from the path stored under "pic", and its content is the
        // eight bytes written above.
        assertTrue(body, body.contains("name=\"pic\"; filename=\"pic.jpg\"") && body.contains("JPEGDATA"));
    }
}
