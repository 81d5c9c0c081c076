/*
 * Checks that another app's static-effect broadcast, carrying a colour extra, reaches a known
 * Paris as exactly one chroma frame, even after the presenter is initialised twice. A dynamic
 * proxy replaces the adapter registered for the Paris product id in the static deviceMapAdapter,
 * so each sendChromaFrame call appends its frame argument to frames. The test then drains the main
 * looper until a frame arrives, and drains it once more so that any duplicate would show up.
 */
package com.daltanor.chromaconfigurator.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.OtherApp;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;
import com.daltanor.chromaconfigurator.view.NotificationEffectView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.daltanor.chromaconfigurator.NewProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameThirdPartyEffectsTest {
    /**
     * Each element is the second argument of one sendChromaFrame call, kept in call order; the
     * assertions read only the first frame and the total count.
     */
    private final List<int[][]> frames = new ArrayList<>();

    @Rule
    public final NewProcess newProcess = new NewProcess();

    @Test
    public void staticEffectBroadcastLightsDevicesThatSupportGameEffects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Paris paris = ConnectivityPresenterTest.knownParis();
        // Records the frames the device would get; every other call answers with a default.
        IDeviceAdapter recorder = (IDeviceAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDeviceAdapter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendChromaFrame")) frames.add((int[][]) args[1]);
                    Class<?> r = method.getReturnType();
                    // Primitive return types need a boxed value, because a proxy handler that
                    // returns null for boolean, int or long throws a NullPointerException when the
                    // result is unboxed. Object and void returns get null, and booleans answer
                    // false.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L : null;
                });
        // The map is keyed by productId, so any lookup of the Paris's adapter through it gets the
        // recorder instead of a real adapter.
        RazerDeviceManager.deviceMapAdapter.put(paris.productId, recorder);

        NotificationEffectPresenter presenter = new NotificationEffectPresenter(new NotificationEffectView() {
            @Override public void gettinAllApps() { }
            @Override public void appslistReady(ArrayList<OtherApp> apps) { }
            @Override public void cannotBeRemoved() { }
            @Override public void onNotificationListRefresh(List<ChromaNotification> list) { }
            @Override public void onNotificationListReady(List<ChromaNotification> list) { }
            @Override public void effectApplied(ChromaDevice chromaDevice) { }
            @Override public Context getContext() { return app; }
        });
        presenter.onInit(null);
        // A second screen starting the presenter again must not make the broadcast count twice.
        presenter.onInit(null);
        app.sendBroadcast(new Intent("com.daltanor.chroma.effect_static").putExtra("color", Color.RED));
        // Polls at most 30 times, 100 ms apart (about 3 s), and drains the main looper each time
        // so receivers and posted work can run. It stops as soon as one frame is recorded.
        for (int i = 0; i < 30 && frames.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(!frames.isEmpty());
        assertEquals(Color.RED, frames.get(0)[0][0]);
        // A further 500 ms and another looper drain give a second registration time to deliver a
        // duplicate frame, which the check for a size of one would catch.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
    }
}
