/*
 * Pushes and removes dynamic launcher shortcuts through ShortcutManagerCompat, keyed by the id
 * that shortcutId derives from the device, so removing finds the shortcut that creating pushed.
 * The label and icon fall back to the app's own name and icon when the device supplies none.
 */
package com.daltanor.chromaconfigurator.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;

import java.util.Collections;

/**
 * One launcher shortcut per saved device; it opens the dashboard. A shortcut intent keeps only
 * persistable extras, so it carries the device's address, not the device.
 */
public class ShortcutHelper {

    public static void createShortCutForDevice(Context context, ChromaDevice device) {
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only Bluetooth devices carry an address extra; any other device opens the dashboard
        // without one.
        if (device instanceof BluetoothChromaDevice) {
            intent.putExtra("address", ((BluetoothChromaDevice) device).macAddress);
        }
        // -1 means the device has no name resource, so its own name is used instead.
        String name = device.deviceNameResource != -1 ? context.getString(device.deviceNameResource) : device.getName();
        if (name == null || name.isEmpty()) {
            name = context.getString(R.string.app_name);
        }
        int icon = device.iconResource != -1 ? device.iconResource : context.getApplicationInfo().icon;
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, shortcutId(device))
                .setShortLabel(name)
                .setIntent(intent);
        // An icon id of 0 is not a resource, so in that case no icon is set.
        if (icon != 0) {
            builder.setIcon(IconCompat.createWithResource(context, icon));
        }
        // Pushing with an id already in use replaces that shortcut, so calling again for the same
        // device updates it.
        ShortcutManagerCompat.pushDynamicShortcut(context, builder.build());
    }

    public static void removeShortCut(Context context, ChromaDevice device) {
        ShortcutManagerCompat.removeDynamicShortcuts(context, Collections.singletonList(shortcutId(device)));
    }

    /**
     * Bluetooth devices are keyed by MAC address; any other device gets product id and id, so
     * product 5 with id 12 gives "device_5_12".
     */
    private static String shortcutId(ChromaDevice device) {
        if (device instanceof BluetoothChromaDevice) {
            return ((BluetoothChromaDevice) device).macAddress;
        }
        return "device_" + device.productId + "_" + device.id;
    }
}
