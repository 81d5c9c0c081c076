/*
 * Sets up one USB device model by filling inherited UsbChromaDevice fields in its constructor:
 * product id, name, a 1 by 6 light grid, a 1 by 15 wave grid, control transfer settings, and the
 * supported properties, notifications and effects. The static translate method cuts a colour grid
 * down to that 1 by 6 layout.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.accessories;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;

import java.util.Arrays;

public class Charlie extends UsbChromaDevice {
    public Charlie(){
        super();
        productId = 0x1500;
        name = "THEME CASE CHROMA";
        type = 0;

        rows = 1;
        columns = 6;

        waveRows = 1;
        waveColumns = 15;

        usbChromaControlTransferIndex = 0;
        usbChromaControlTransferValue = 0x0300;
        usbChromaControlTransferRequest = 9;
        usbChromaControlTransferRequestType = 33;
        usbChromaInterfaceToClaim = 0;
        usbChromaInterfaceForceClaim = true;


        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_SPEED,
                EffectProperties.PROPERTY_WAVE_DIRECTION);
        notificationsSupport = Arrays.asList(
                NotificationType.NOTIFICATION_INCOMING_CALL,
                NotificationType.NOTIFICATION_SMS,
                NotificationType.NOTIFICATION_ALARM,
                NotificationType.NOTICATION_APPLICATION_SPECIFIC);

        // An outer list holding a single inner list of five effect types.
        supportedEffects = Arrays.asList(Arrays.asList(EffectType.Static, EffectType.Spectrum, EffectType.Breathing, EffectType.AudioReactive, EffectType.GameReactive));
        notificationOn = true;
    }

    /**
     * Copies arr[0][0] through arr[0][5] into a new 1 by 6 array and drops everything else, so a 2
     * by 8 input keeps just the first six values of row 0. A null arr throws NullPointerException,
     * and a first row shorter than six throws ArrayIndexOutOfBoundsException.
     */
    public static int[][] translate(int[][] arr) {
        int[][] newarray;
        newarray = new int[1][6];

        newarray[0][0] = arr[0][0];
        newarray[0][1] = arr[0][1];
        newarray[0][2] = arr[0][2];
        newarray[0][3] = arr[0][3];
        newarray[0][4] = arr[0][4];
        newarray[0][5] = arr[0][5];

        return newarray;
    }
}
