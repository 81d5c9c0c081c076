package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.core.cop.CopRequest;
import com.tallavik.android.ui.UiCore;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerEmail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CuxPrimerCSFeedbackActivityTest.ShadowXml.class)
public class CuxPrimerCSFeedbackActivityTest {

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

    private HttpServer server;
    private final CountDownLatch received = new CountDownLatch(1);
    private volatile String request;

    /** Stand-in for the support server: stores the request and answers with a ticket id. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                request = body.toString(StandardCharsets.UTF_8);
            }
            byte[] reply = "<COP><CustomerSupport><ID>42</ID></CustomerSupport></COP>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            received.countDown();
        });
        server.start();
        // as the app's start does
        Application app = RuntimeEnvironment.getApplication();
        AuthCore.init(app, new BaseAuthConfig.Builder().build());
        UiCore.init(app, null, null);
        CopRequest.URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Feedback from the app: topic list with the App row, message, send without e-mail reaches the server. */
    @Test
    public void topicMessageAndSendReachTheSupportServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuxPrimerCSFeedbackActivity.class)
                .putExtra("deviceId", "0")
                .putExtra("products", "[{\"device_id\":\"7\",\"device_name\":\"Lamp\",\"edition_name\":\"Mini\"}]")
                .putExtra("isCustomerSupport", false)
                .putExtra("showList", true)
                .putExtra("key_show_theme", false);
        ActivityController<CuxPrimerCSFeedbackActivity> controller = Robolectric.buildActivity(CuxPrimerCSFeedbackActivity.class, intent).setup();
        CuxPrimerCSFeedbackActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.cux_rv_feedback_products);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cux_feedback_subject_header);
        assertTrue(header.getText().toString().endsWith(activity.getString(R.string.cux_app)));

        View next = activity.findViewById(R.id.cux_bt_feedback_list_next);
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView opinion = activity.findViewById(R.id.cux_et_opinion);
        opinion.setText("The lamp blinks");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();

        FragmentCuxPrimerEmail email = (FragmentCuxPrimerEmail) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentCuxPrimerEmail).findFirst().orElse(null);
        assertNotNull(email);
        // the button passes clicks to its text
        email.getView().findViewById(R.id.cux_skip_cancel).findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.await(10, TimeUnit.SECONDS));
        assertTrue(request, request.contains("The lamp blinks"));
        assertTrue(request, request.contains("] : App "));
        // the answer comes back on the main thread: the "feedback sent" alert shows
        boolean alert = false;
        for (int i = 0; i < 100 && !alert; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            alert = activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AlertMkitDialog);
        }
        assertTrue(alert);
    }
}
