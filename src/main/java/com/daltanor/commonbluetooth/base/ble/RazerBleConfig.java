/*
 * Holds BLE settings: service, read, write and notify characteristic UUIDs, extra UUID pairs for
 * notifications, retry count, timeout and maximum MTU. Values are set on the nested Builder and
 * copied into a new instance by build. The config exposes getters only, though its package-private
 * fields stay writable by same-package code. Defaults are one retry, a 5000 ms timeout and MTU 0.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.util.Pair;

import java.util.Set;
import java.util.UUID;

public class RazerBleConfig {
    public Set<Pair<UUID,UUID>> getExtraNotifCharacteristics() {
        return extraNotifCharacteristics;
    }

    /**
     * Null unless the builder received a set; build stores that same set object, so later changes
     * to it show through.
     */
    Set<Pair<UUID,UUID>> extraNotifCharacteristics;
    UUID serviceUUid;
    UUID readUUID;
    UUID writeUuid;
    UUID notifyUUid;
    int mRetries = 1;
    /**
     * Milliseconds, matching the builder's setTimeout parameter.
     */
    long mTimeout = 5000;
    int mmtu = 0;

    public UUID getServiceUUid() {
        return serviceUUid;
    }

    public UUID getReadUUID() {
        return readUUID;
    }

    public UUID getWriteUuid() {
        return writeUuid;
    }

    public UUID getNotifyUUid() {
        return notifyUUid;
    }

    public int getRetries() {
        return mRetries;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public int getMtu() {
        return mmtu;
    }

    public static class Builder {
        Set<Pair<UUID,UUID>> extraNotifCharacteristics;
        UUID serviceUUid;
        UUID readUUid;
        UUID writeUuid;
        UUID notifyUUid;
        int mRetries = 1;
        long mTimeout = 5000;
        int mmtu = 0;

        public Builder setExtraNotifCharacteristics(Set<Pair<UUID, UUID>> extraNotifCharacteristics) {
            this.extraNotifCharacteristics = extraNotifCharacteristics;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUid) {
            this.serviceUUid = serviceUUid;
            return this;
        }

        public Builder setWriteUUid(UUID writeUuid) {
            this.writeUuid = writeUuid;
            return this;
        }

        public Builder setReadUUid(UUID readUUID) {
            this.readUUid = readUUID;
            return this;
        }

        public Builder setNotifyUUid(UUID notifyUUid) {
            this.notifyUUid = notifyUUid;
            return this;
        }

        public Builder setMaxMtu(int mtu) {
            this.mmtu = mtu;
            return this;
        }

        public Builder setRetries(int retries) {
            this.mRetries = retries;
            return this;
        }

        public Builder setTimeout(long millis) {
            this.mTimeout = millis;
            return this;
        }

        /**
         * Each call creates a fresh instance, so one builder can produce several configs with
         * different later settings.
         */
        public RazerBleConfig build() {
            RazerBleConfig res = new RazerBleConfig();
            res.mTimeout = this.mTimeout;
            res.mRetries = this.mRetries;
            res.mmtu = this.mmtu;
            res.serviceUUid = this.serviceUUid;
            res.writeUuid = this.writeUuid;
            res.notifyUUid = this.notifyUUid;
            res.readUUID = this.readUUid;
            res.extraNotifCharacteristics = this.extraNotifCharacteristics;
            return res;
        }
    }
}
