/*
 * Immutable holder for one product row; any of the three strings may be null. Equality and hashing
 * compare all three null-tolerantly through Objects, so two rows built from the same values are
 * interchangeable in lists and hashed collections.
 */
package com.tallavik.android.ui.model;

import java.util.Objects;

/**
 * One product row of the feedback primer list (device_id, device_name, edition_name of the
 * "products" JSON). Equal by value, as the list filters remove entries with List.remove.
 */
public class AudioDevice {
    private final String deviceId;
    private final String deviceName;
    private final String editionName;

    public AudioDevice(String deviceId, String deviceName, String editionName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.editionName = editionName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEditionName() {
        return editionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This test also accepts subclasses, and a null argument fails it and returns false.
        if (!(o instanceof AudioDevice)) return false;
        AudioDevice that = (AudioDevice) o;
        return Objects.equals(deviceId, that.deviceId) && Objects.equals(deviceName, that.deviceName)
                && Objects.equals(editionName, that.editionName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal devices always share a hash
        // code.
        return Objects.hash(deviceId, deviceName, editionName);
    }

    @Override
    public String toString() {
        return "AudioDevice{deviceId='" + deviceId + "', deviceName='" + deviceName + "', editionName='" + editionName + "'}";
    }
}
