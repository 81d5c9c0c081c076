/*
 * Holds static lookup tables and constants for Chroma devices: shared USB device instances keyed
 * by product id, supported Bluetooth devices indexed by product id and grouped by family, color
 * palettes, and per-app notification colors. Two static initializers fill the tables when the
 * class first loads, and they run in textual order, so each collection field must be declared
 * above the block that fills it. createInstanceByUsbProductId builds a fresh device object from
 * the same ids, while the tables hold one shared instance per entry.
 */
package com.daltanor.chromaconfigurator.constants;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2;
import com.daltanor.chromaconfigurator.model.devices.usb.accessories.Charlie;
import com.daltanor.chromaconfigurator.model.devices.usb.keyboard.Blackwidow;
import com.daltanor.chromaconfigurator.model.devices.usb.keyboard.Hunstman;
import com.daltanor.chromaconfigurator.model.devices.usb.keyboard.HunstmanElite;
import com.daltanor.chromaconfigurator.model.devices.usb.keyboard.Janet;
import com.daltanor.chromaconfigurator.model.devices.usb.mouse.Turret;
import com.daltanor.chromaconfigurator.model.devices.usb.mousepad.Firefly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class C {

    /**
     * Maps a USB product id to one shared device instance; looking up an id that is not put below
     * returns null from SparseArray.get.
     */
    public static SparseArray<ChromaDevice> usbDevicesMapping = new SparseArray<>();

    static {

        // The DEVICE_ID_ fields are compile-time constants, so using them here, above their
        // declarations, is legal and reads their final values.
        usbDevicesMapping.put(C.DEVICE_ID_CHARLIE, new Charlie());
        usbDevicesMapping.put(C.DEVICE_ID_RAZER_PHONE_2, new RazerPhone2());
        usbDevicesMapping.put(C.DEVICE_ID_JANET, new Janet());
        usbDevicesMapping.put(C.DEVICE_ID_TURRET, new Turret());
        usbDevicesMapping.put(C.DEVICE_ID_HUNSTMANS, new Hunstman());
        usbDevicesMapping.put(C.DEVICE_ID_BLACKWIDOW, new Blackwidow());
        usbDevicesMapping.put(C.DEVICE_ID_HUNSTMANS_ELITE, new HunstmanElite());
        usbDevicesMapping.put(C.DEVICE_ID_FIREFLY, new Firefly());

    }

    public static final int TYPE_CONNECTED_PHONE_CASE = 0;
    public static final int TYPE_CONNECTED_KEYBOARD = 1;
    public static final int TYPE_CONNECTED_MOUSE = 2;
    public static final int TYPE_CONNECTED_LED = 3;
    public static final int TYPE_BLUETOOTH_KEYBOARD = 4;
    public static final int TYPE_BLUETOOTH_MOUSE = 5;
    public static final int TYPE_BLUETOOTH_ACCESSORY = 6;
    public static final int TYPE_BLUETOOTH_AUDIO = 7;

    /**
     * Product ids written in hex; for example 0x1500 is 5376 and 0x7d0 is 2000. OPUS, GLITTER,
     * PARIS and AUDREY are not put into usbDevicesMapping.
     */
    public static final int DEVICE_ID_CHARLIE = 0x1500;
    public static final int DEVICE_ID_OPUS = 0x501;
    public static final int DEVICE_ID_FIREFLY = 0xC04;
    public static final int DEVICE_ID_HUNSTMANS_ELITE = 0x226;
    public static final int DEVICE_ID_BLACKWIDOW = 0x221;
    public static final int DEVICE_ID_HUNSTMANS = 0x227;
    public static final int DEVICE_ID_TURRET = 0x75;
    public static final int DEVICE_ID_JANET = 0x241;
    public static final int DEVICE_ID_RAZER_PHONE_2 = 0x7d0;
    public static final int DEVICE_ID_GLITTER = 0xF2D;
    public static final int DEVICE_ID_PARIS = 0xF36;
    public static final int DEVICE_ID_AUDREY = 0x92A;

    public static final long BLE_SCAN_TIMEOUT = 2 * 1000;

    /**
     * Bluetooth devices the app recognizes; filled once in the static block below, which also
     * derives mapDeviceById and familyListMap from this list.
     */
    public static List<BluetoothChromaDevice> supportedBluetoothDevice = new ArrayList<>();

    // Mapping device into HashMap
    public static SparseArray<ChromaDevice> mapDeviceById = new SparseArray<>();
    public static HashMap<String, ArrayList<ChromaDevice>> familyListMap = new HashMap<>();

    static {
        supportedBluetoothDevice.add(new Glitter());
        supportedBluetoothDevice.add(new Paris());

        for (ChromaDevice chromaDevice : supportedBluetoothDevice) {
            // TextUtils.isEmpty is true for both null and the empty string, so a device without a
            // family is left out of both maps, not just the family map.
            if (TextUtils.isEmpty(chromaDevice.family)) {
                continue;
            }
            mapDeviceById.put(chromaDevice.productId, chromaDevice);
            // Creates the family list the first time a family is seen; later devices of the same
            // family append to it, so each list keeps the order in which devices were added.
            if (familyListMap.get(chromaDevice.family) == null) {
                familyListMap.put(chromaDevice.family, new ArrayList<>());
            }
            // requireNonNull cannot fail here because the list was ensured just above; it only
            // satisfies null checks on the result of HashMap.get.
            Objects.requireNonNull(familyListMap.get(chromaDevice.family)).add(chromaDevice);
        }
    }

    /**
     * Seven opaque colors whose first and last entries are equal, so a gradient over the array
     * ends where it starts. Color.parseColor with a "#rrggbb" string yields an ARGB int with alpha
     * 0xFF.
     */
    public static int[] CHROMA_COLORS = new int[]{
            Color.parseColor("#df1313"),
            Color.parseColor("#dbbf12"),
            Color.parseColor("#21d610"),
            Color.parseColor("#0eccd0"),
            Color.parseColor("#100cca"),
            Color.parseColor("#c40bc0"),
            Color.parseColor("#df1313")
    };

    /**
     * Holds the same seven values as CHROMA_COLORS but is a separate array, so changing entries in
     * one array leaves the other unchanged.
     */
    public static int[] spectrum_COLORS = new int[]{
            Color.parseColor("#df1313"),
            Color.parseColor("#dbbf12"),
            Color.parseColor("#21d610"),
            Color.parseColor("#0eccd0"),
            Color.parseColor("#100cca"),
            Color.parseColor("#c40bc0"),
            Color.parseColor("#df1313")
    };

    /**
     * Maps an app package name to a six-digit hex color without the leading '#', so
     * Color.parseColor needs a "#" prepended. Double-brace initialization builds an anonymous
     * HashMap subclass; final fixes only the reference, and the map itself stays mutable. Upper-
     * or lowercase hex digits parse the same.
     */
    public static final Map<String, String> NOTIFICATIONS_PACKAGE_COLOR = new HashMap<String, String>() {
        {
            put("com.whatsapp", "25d366");
            put("com.viber.voip", "8f5db7");
            put("com.facebook.katana", "3B5998");
            put("com.facebook.orca", "0084ff");
            put("com.Slack", "6ecadc");
            put("com.microsoft.teams", "5558AF");
            put("org.telegram.messenger", "0088cc");
            put("com.tencent.mm", "7bb32e"); //WeChat
            put("jp.naver.line.android", "00c300");
            put("com.discord", "7289da");
            put("com.snapchat.android", "fffc00");
            put("com.skype.raider", "00aff0");
            put("kik.android", "82bc23");
            put("com.instagram.android", "8a3ab9");
            put("com.twitter.android", "00C6FF");
        }
    };

    public static final String AUDIO_PACKAGE = "com.daltanor.audiocompanion";

    /**
     * Returns a new device object on each call, unlike usbDevicesMapping, which hands out shared
     * instances. It returns null for DEVICE_ID_OPUS, whose case is empty, and for any id without a
     * case, such as DEVICE_ID_GLITTER.
     */
    public static ChromaDevice createInstanceByUsbProductId(int usbProductId) {
        ChromaDevice device = null;

        switch (usbProductId) {
            case DEVICE_ID_FIREFLY:
                device = new Firefly();
                break;
            case DEVICE_ID_HUNSTMANS:
                device = new Hunstman();
                break;
            case DEVICE_ID_OPUS:
                break;
            case DEVICE_ID_HUNSTMANS_ELITE:
                device = new HunstmanElite();
                break;
            case DEVICE_ID_BLACKWIDOW:
                device = new Blackwidow();
                break;
            case DEVICE_ID_CHARLIE:
                device = new Charlie();
                break;
            case DEVICE_ID_RAZER_PHONE_2:
                device = new RazerPhone2();
                break;
            case DEVICE_ID_JANET:
                device = new Janet();
                break;
            case DEVICE_ID_TURRET:
                device = new Turret();
                break;
        }

        return device;
    }
}
