package com.tallavik.android.ui;

import android.app.Application;
import android.util.Xml;

import com.sun.net.httpserver.HttpServer;
import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.core.cop.CopRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The account server for tests, on 127.0.0.1: keeps each request body and answers with the given
 * COP reply. start() also runs the SDK's start as the app does (AuthCore, UiCore).
 */
public class CopStandIn {
    private final HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public CopStandIn(String reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                requests.add(body.toString(StandardCharsets.UTF_8));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public CopStandIn start() {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AuthCore.init(app, new BaseAuthConfig.Builder().build());
        UiCore.init(app, null, null);
        CopRequest.URL = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    /** The next request body, or null after 10 s. */
    public String nextRequest() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    /** android.util.Xml.parse runs native Expat, which Robolectric lacks: the JDK's SAX parser stands in. */
    @Implements(Xml.class)
    public static class ShadowXml {
        @Implementation
        protected static void parse(String xml, ContentHandler handler) throws SAXException {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(handler);
                reader.parse(new InputSource(new StringReader(xml)));
            } catch (ParserConfigurationException | IOException e) {
                throw new SAXException(e);
            }
        }
    }
}
