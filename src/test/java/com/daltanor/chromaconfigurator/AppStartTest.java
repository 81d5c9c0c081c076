package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: ChromaApplication from the manifest, the launcher's splash, then the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    @Test
    public void aDeviceSavedBeforeTheStartIsATileOnTheDashboard() {
        BluetoothChromaDevice saved = new BluetoothChromaDevice();
        saved.productId = 0x0F2D;
        saved.macAddress = "AA:BB:CC:DD:EE:01";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(saved);

        Activity main = startToDashboard();

        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 1, 10000));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void withNoDeviceTheDashboardOffersToAddOne() {
        Activity main = startToDashboard();

        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyText).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.appChromaDeviceList)).getAdapter().getItemCount());
    }

    public static Activity startToDashboard() {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Screens.runFor(300);
        return main;
    }
}
