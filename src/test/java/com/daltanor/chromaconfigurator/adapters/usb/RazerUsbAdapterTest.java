/*
 * Runs RazerUsbAdapter against a Turret mouse plugged in through UsbHost. Robolectric replaces
 * UsbDeviceConnection with RecordingConnection, so control transfers are captured instead of going
 * anywhere. Before each test, attachMouse plugs the mouse in, builds the adapter and connects it.
 * The tests then read the adapter's device list or inspect the last captured transfer.
 */
package com.daltanor.chromaconfigurator.adapters.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.hardware.usb.UsbDeviceConnection;

import com.daltanor.chromaconfigurator.UsbHost;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.usb.mouse.Turret;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RazerUsbAdapterTest.RecordingConnection.class)
public class RazerUsbAdapterTest {

    /** The device end of the USB link: keeps each SET_REPORT and returns the byte count. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingConnection extends ShadowUsbDeviceConnection {
        /**
         * The two lists are static and kept in step: entry i of each belongs to the same transfer.
         * They are never cleared, so tests read the last entry, and both are guarded by the
         * reports monitor.
         */
        static final List<int[]> setups = new ArrayList<>();
        public static final List<byte[]> reports = new ArrayList<>();

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // Only transfers with request type 0x21 are recorded; all others still return their
            // length.
            if (requestType == 0x21) {
                synchronized (reports) {
                    setups.add(new int[]{requestType, request, value, index});
                    // The buffer is cloned so that if the adapter reuses the same array later, the
                    // recorded bytes stay as they were sent.
                    reports.add(buffer.clone());
                }
            }
            // Returning the requested length reports every byte as transferred.
            return length;
        }
    }

    private RazerUsbAdapter adapter;

    @Before
    public void attachMouse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ObjectBox.init(app);
        plugInMouse(app);
        adapter = new RazerUsbAdapter(app, false);
        // Connecting happens here, before every test, so each test starts with the mouse already
        // found.
        adapter.findUsbDevicesAndConnect(true);
    }

    /** A Turret mouse on the phone's USB port, its use already permitted. */
    public static void plugInMouse(Application app) {
        UsbHost.plugIn(app, UsbHost.device(0x75, "Turret", null), true);
    }

    @Test
    public void storedDeviceComesBackAsItsModel() {
        // The first result is thrown away. The second call checks that a repeated read still
        // yields the Turret model.
        adapter.getConnectedChromaDevices();

        UsbChromaDevice again = adapter.getConnectedChromaDevices().get(0);

        assertTrue(again instanceof Turret);
        assertEquals(1, again.getSupportedEffects().size());
    }

    @Test
    public void effectIsA90ByteSetReportCountedAsSentByItsByteCount() throws Exception {
        UsbChromaDevice mouse = adapter.getConnectedChromaDevices().get(0);
        Effect blue = EffectFactory.createStaticEffect(Color.BLUE);

        adapter.sendStaticEffect(mouse, blue);
        // Polls for up to about 2 s until zone 0 holds this exact Effect object (an identity
        // compare). zones may still be null at first.
        for (int i = 0; i < 100 && (mouse.zones == null || mouse.zones.get(0) != blue); i++) {
            Thread.sleep(20);
        }

        assertEquals(blue, mouse.zones.get(0));
        // Holds the same monitor the recorder uses, so the adapter thread cannot add a transfer
        // while the two lists are read.
        synchronized (RecordingConnection.reports) {
            int last = RecordingConnection.reports.size() - 1;
            // The last recorded setup must be request 9 with value 0x0307 and index 3.
            assertArrayEquals(new int[]{0x21, 9, 0x0307, 3}, RecordingConnection.setups.get(last));
            assertEquals(90, RecordingConnection.reports.get(last).length);
        }
    }
}
