/*
 * Checks that a ConnectivityPresenter fetch picks up the devices held by RazerDeviceManager.
 * knownParis starts the manager with one Paris. The test waits out the fetch debounce on the main
 * looper, then polls until the presenter's list fills. forgetManager clears both the manager
 * singleton and the presenter's static current list, so later tests start empty.
 */
package com.daltanor.chromaconfigurator.presenters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityPresenterTest {

    @After
    public void forgetManager() {
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
        ConnectivityPresenter.Companion.getCurrentList().clear();
    }

    /** Starts the device manager on the test application with one Paris in its device list. */
    static Paris knownParis() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectBox.init(app);
        RazerDeviceManager.initialize(app);
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:03";
        // The Paris is added straight into the manager's devices list and is never put in the
        // store.
        RazerDeviceManager.getInstance().devices.add(paris);
        return paris;
    }

    @Test
    public void fetchedDevicesAreWhatPowerSaveAndCameraHandlingUse() throws Exception {
        Paris paris = knownParis();

        ConnectivityPresenter.Companion.getInstance().fetchAllDevices("test");
        // The fetch is debounced by 300 ms on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the debounce, the fetch may finish on another thread. The loop polls up to 30
        // times, 100 ms apart, idling the looper each time so work posted back to the main thread
        // runs.
        for (int i = 0; i < 30 && ConnectivityPresenter.Companion.getInstance().getAllDevices().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The Paris must be found in the presenter's fetched device list.
        assertTrue(ConnectivityPresenter.Companion.getInstance().getAllDevices().contains(paris));
    }
}
