package com.daltanor.chromaconfigurator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.usb.UsbLightingDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * The USB host side for runs and tests: Robolectric's UsbManager holds the attached devices, each
 * opened connection hands its control transfers to the device's stand-in, and the system's
 * permission dialog keeps each request until the test answers it. Use with
 * {@code @Config(shadows = {UsbHost.Manager.class, UsbHost.Connection.class})}.
 */
public final class UsbHost {
    private UsbHost() {}

    private static final Map<String, UsbLightingDevice> plugged = new HashMap<>();
    /** Devices the app asked permission for, with the intent the system answers on. */
    public static final List<Object[]> permissionRequests = new ArrayList<>();

    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            synchronized (permissionRequests) {
                permissionRequests.add(new Object[]{device, pi});
            }
        }

        /** The user allows each asked device: the system grants it and answers the app's intent. */
        public static void allowAll(Context context) throws PendingIntent.CanceledException {
            Manager manager = (Manager) shadowOf(context.getSystemService(UsbManager.class));
            synchronized (permissionRequests) {
                for (Object[] request : permissionRequests) {
                    UsbDevice device = (UsbDevice) request[0];
                    manager.grantPermission(device);
                    ((PendingIntent) request[1]).send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
                }
                permissionRequests.clear();
            }
        }

        @Resetter
        public static void reset() {
            ShadowUsbManager.reset();
            plugged.clear();
            permissionRequests.clear();
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection real;

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
            UsbLightingDevice standIn = plugged.get(device.getDeviceName());
            return standIn == null ? -1 : standIn.controlTransfer(requestType, request, value, index, buffer, length);
        }
    }

    /** A device of the vendor with the given product id and four interfaces, played by the stand-in. */
    public static UsbDevice device(int productId, String name, UsbLightingDevice standIn) {
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        Parcelable[] interfaces = new Parcelable[4];
        for (int i = 0; i < interfaces.length; i++) {
            UsbInterface usbInterface = new UsbInterface(i, 0, "", 3, 0, 0);
            usbInterface.setEndpoints(new Parcelable[0]);
            interfaces[i] = usbInterface;
        }
        configuration.setInterfaces(interfaces);
        String path = "/dev/bus/usb/001/" + (100 + plugged.size());
        plugged.put(path, standIn);
        return new UsbDevice.Builder(path, 0x1532, productId, 0, 0, 0, "Razer", name, "1.00",
                new UsbConfiguration[]{configuration}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    /** Plugs the device in; with permission when the user allowed this app for it before. */
    public static void plugIn(Context context, UsbDevice device, boolean permitted) {
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
    }

    /** Plugs the device in while the app runs: the system's attach broadcast follows. */
    public static Intent attach(Context context, UsbDevice device, boolean permitted) {
        plugIn(context, device, permitted);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(attached);
        return attached;
    }

    public static void detach(Context context, UsbDevice device) {
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
