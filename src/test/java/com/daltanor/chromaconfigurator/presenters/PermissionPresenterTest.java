/*
 * Checks that PermissionPresenter reports a granted permission when it is handed an intent for an
 * attached USB device whose access Robolectric's UsbManager shadow grants. The device manager is
 * created over an ObjectBox store for the test application, and the shadow registers the device.
 * The view callbacks record the outcome in answer, which the test compares with "granted". After
 * each test the manager's static instance is cleared, so the next test creates a new one.
 */
package com.daltanor.chromaconfigurator.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.view.NotificationPermissionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionPresenterTest {
    /**
     * Stays empty if neither callback runs, and the assertion then fails.
     */
    private String answer = "";

    @After
    public void forgetManager() {
        // The manager keeps its singleton in the static field instance; without this reset, the
        // next test would get a manager bound to this test's application.
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
    }

    @Test
    public void attachedDeviceWithPermissionIsGrantedByItsProductId() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectBox.init(app);
        RazerDeviceManager.initialize(app);
        // Device id 1002 (bus 1, device 2) differs from product id 0x75.
        UsbDevice mouse = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1532, 0x75, 0, 0, 0, "Razer", "Turret",
                "1.00", new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        // The second argument grants this device's permission in the shadow, which is the state
        // the presenter is expected to find.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(mouse, true);

        PermissionPresenter presenter = new PermissionPresenter(new NotificationPermissionView() {
            @Override public void notifactionPermissionGranted() { answer = "granted"; }
            @Override public void notificationPermissionDenied() { answer = "denied"; }
            @Override public void audioPermissionNotGranted() { }
            @Override public Context getContext() { return app; }
        });
        presenter.onNewIntent(new Intent().putExtra(UsbManager.EXTRA_DEVICE, mouse));

        assertEquals("granted", answer);
    }
}
