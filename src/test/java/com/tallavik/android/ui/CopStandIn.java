/*
 * Runs an in-process HTTP server that queues each request body and answers every request with the
 * one reply given to the constructor. start() clears leftover SDK singletons, starts the server,
 * initialises AuthCore and UiCore, and points CopRequest.URL at the server's port, so SDK requests
 * made after it arrive here. Tests read the bodies in arrival order with nextRequest and call stop
 * when done.
 */
package com.tallavik.android.ui;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.cop.CopRequest;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The account server for tests, on 127.0.0.1: keeps each request body and answers with the given
 * COP reply. start() also runs the SDK's start as the app does (AuthCore, UiCore).
 */
public class CopStandIn {
    private final HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public CopStandIn(String reply) throws IOException {
        // Port 0 lets the system pick a free port, which start() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so each request gets the same reply whatever its
        // URL.
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The queue is thread-safe, so the server's handler thread can add while the test
                // thread polls.
                requests.add(body.toString(StandardCharsets.UTF_8));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // An empty reply gives length 0, which this API treats as a chunked body of any
            // length; closing the stream then ends it with no bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Drops the SDK singletons an earlier test of this process left (signed-in user, config). */
    public static void resetSdk() throws ReflectiveOperationException {
        // Each class needs a static field named instance, or getDeclaredField throws and the test
        // fails there.
        for (Class<?> c : new Class<?>[] {ConfigurationHelper.class, ModelCache.class, CertAuthenticationModel.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A null target sets the static field.
            f.set(null, null);
        }
        SynapseAuthenticationModel.lastAcessToken = null;
    }

    public CopStandIn start() throws ReflectiveOperationException {
        // Clearing comes before the init calls below so they work on fresh state rather than an
        // earlier test's.
        resetSdk();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AuthCore.init(app, new BaseAuthConfig.Builder().build());
        UiCore.init(app, null, null);
        // CopRequest.URL is static, so every later request in this process comes here until it is
        // set again.
        CopRequest.URL = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    /** The next request body, or null after 10 s. */
    public String nextRequest() throws InterruptedException {
        // A null here means no request arrived within the wait.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    public void stop() {
        // Zero delay stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
