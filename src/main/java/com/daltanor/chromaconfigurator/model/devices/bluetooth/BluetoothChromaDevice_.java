/*
 * Describes to the ObjectBox store how BluetoothChromaDevice objects are persisted: the entity's
 * id and names, one Property descriptor per stored field, the cursor factory that reads and writes
 * them, and an id getter. Each Property receives the shared __INSTANCE, its position in
 * __ALL_PROPERTIES and its id in the model, and custom-typed fields also get a converter to a
 * storable column type. The getters only hand these static constants to ObjectBox, so all state is
 * fixed at class initialization, which runs in textual order and therefore depends on the order of
 * the declarations below.
 */
package com.daltanor.chromaconfigurator.model.devices.bluetooth;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Helper class describing the stored properties of BluetoothChromaDevice.
 */
public final class BluetoothChromaDevice_ implements EntityInfo<BluetoothChromaDevice> {

    // ------------------------------------------------
    // --------- Meta data of BluetoothChromaDevice ---------
    // ------------------------------------------------
    public static final String __DB_NAME = "BluetoothChromaDevice";

    /**
     * Returned by getEntityId as this entity's id within the ObjectBox model.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "BluetoothChromaDevice";

    public static final Class<BluetoothChromaDevice> __ENTITY_CLASS = BluetoothChromaDevice.class;

    /**
     * Returned by getCursorFactory; ObjectBox uses it to create the cursors that move
     * BluetoothChromaDevice objects into and out of the store.
     */
    public static final CursorFactory<BluetoothChromaDevice> __CURSOR_FACTORY = new BluetoothChromaDeviceCursor.Factory();

    /**
     * Package-private and reached by ObjectBox only through getIdGetter; its class is defined at
     * the end of this file.
     */
    static final BluetoothChromaDeviceIdGetter __ID_GETTER = new BluetoothChromaDeviceIdGetter();

    /**
     * Must be declared before the Property fields: static fields initialize in textual order, so
     * if it came later each Property below would capture a null entity reference.
     */
    public final static BluetoothChromaDevice_ __INSTANCE = new BluetoothChromaDevice_();

    /**
     * The second argument is the ordinal, which is the index in __ALL_PROPERTIES, and the third is
     * the property id in the model; here ordinal 0 and model id 1, and the true flag marks this as
     * the id property, which __ID_PROPERTY aliases.
     */
    public final static Property<BluetoothChromaDevice> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<BluetoothChromaDevice> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<BluetoothChromaDevice> type = new Property<>(__INSTANCE, 2, 3, int.class, "type");

    /**
     * Ordinals follow declaration order while model ids do not: productId is ordinal 3 but model
     * id 18, so the two numbers are not interchangeable when a field is added or moved.
     */
    public final static Property<BluetoothChromaDevice> productId = new Property<>(__INSTANCE, 3, 18, int.class, "productId");

    public final static Property<BluetoothChromaDevice> editionId = new Property<>(__INSTANCE, 4, 40, int.class, "editionId");

    public final static Property<BluetoothChromaDevice> serial = new Property<>(__INSTANCE, 5, 30, String.class, "serial");

    public final static Property<BluetoothChromaDevice> version = new Property<>(__INSTANCE, 6, 31, String.class, "version");

    public final static Property<BluetoothChromaDevice> paddedVersion = new Property<>(__INSTANCE, 7, 67, String.class, "paddedVersion");

    public final static Property<BluetoothChromaDevice> faqurl = new Property<>(__INSTANCE, 8, 34, String.class, "faqurl");

    public final static Property<BluetoothChromaDevice> lastClick = new Property<>(__INSTANCE, 9, 38, long.class, "lastClick");

    public final static Property<BluetoothChromaDevice> addedTime = new Property<>(__INSTANCE, 10, 37, long.class, "addedTime");

    public final static Property<BluetoothChromaDevice> parisBelow1070 = new Property<>(__INSTANCE, 11, 68, boolean.class, "parisBelow1070");

    public final static Property<BluetoothChromaDevice> iconResource = new Property<>(__INSTANCE, 12, 41, int.class, "iconResource");

    /**
     * The List field is stored as a String column, with ChromaDevice.NotificationTypeConverter
     * translating in both directions; supportedProperties, profileNames, zones and zoneBrightness
     * follow the same pattern, each with its own converter.
     */
    public final static Property<BluetoothChromaDevice> notificationsSupport = new Property<>(__INSTANCE, 13, 4, String.class, "notificationsSupport", false, "notificationsSupport", ChromaDevice.NotificationTypeConverter.class, List.class);

    public final static Property<BluetoothChromaDevice> rows = new Property<>(__INSTANCE, 14, 5, int.class, "rows");

    public final static Property<BluetoothChromaDevice> columns = new Property<>(__INSTANCE, 15, 6, int.class, "columns");

    public final static Property<BluetoothChromaDevice> waveRows = new Property<>(__INSTANCE, 16, 7, int.class, "waveRows");

    public final static Property<BluetoothChromaDevice> waveColumns = new Property<>(__INSTANCE, 17, 8, int.class, "waveColumns");

    public final static Property<BluetoothChromaDevice> glitterBeenConnectedTo = new Property<>(__INSTANCE, 18, 65, boolean.class, "glitterBeenConnectedTo");

    /**
     * Uses the Boolean wrapper rather than boolean, so the field can hold null, unlike primitive
     * flags such as chromaOn; isShared2 is declared the same way.
     */
    public final static Property<BluetoothChromaDevice> notificationOn = new Property<>(__INSTANCE, 19, 10, Boolean.class, "notificationOn");

    public final static Property<BluetoothChromaDevice> supportedProperties = new Property<>(__INSTANCE, 20, 22, String.class, "supportedProperties", false, "supportedProperties", ChromaDevice.PropertyEffectTypeConverter.class, List.class);

    public final static Property<BluetoothChromaDevice> profileNames = new Property<>(__INSTANCE, 21, 27, String.class, "profileNames", false, "profileNames", ChromaDevice.PropertyProfilesTypeConverter.class, List.class);

    public final static Property<BluetoothChromaDevice> zones = new Property<>(__INSTANCE, 22, 42, String.class, "zones", false, "zones", ChromaDevice.EffectListConverter.class, List.class);

    public final static Property<BluetoothChromaDevice> lastChangedZone = new Property<>(__INSTANCE, 23, 43, int.class, "lastChangedZone");

    public final static Property<BluetoothChromaDevice> zoneBrightness = new Property<>(__INSTANCE, 24, 55, String.class, "zoneBrightness", false, "zoneBrightness", ChromaDevice.BrightnessTypeConverter.class, List.class);

    /**
     * A single Effect object, not a list, stored as a String through EffectConverter3.
     */
    public final static Property<BluetoothChromaDevice> thirdEffect = new Property<>(__INSTANCE, 25, 44, String.class, "thirdEffect", false, "thirdEffect", ChromaDevice.EffectConverter3.class, Effect.class);

    public final static Property<BluetoothChromaDevice> chromaOn = new Property<>(__INSTANCE, 26, 21, boolean.class, "chromaOn");

    public final static Property<BluetoothChromaDevice> isControlledBySynapse = new Property<>(__INSTANCE, 27, 45, boolean.class, "isControlledBySynapse");

    public final static Property<BluetoothChromaDevice> lastConnected = new Property<>(__INSTANCE, 28, 23, long.class, "lastConnected");

    /**
     * The Java field lastSharedData maps to the database name sharedData21 and is stored as a
     * byte[] column, with SharedDataToDBConverter turning the ChromaConfiguration value into bytes
     * and back.
     */
    public final static Property<BluetoothChromaDevice> lastSharedData = new Property<>(__INSTANCE, 29, 69, byte[].class, "lastSharedData", false, "sharedData21", ChromaDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);

    public final static Property<BluetoothChromaDevice> languageTag = new Property<>(__INSTANCE, 30, 58, String.class, "languageTag");

    public final static Property<BluetoothChromaDevice> ble_version = new Property<>(__INSTANCE, 31, 28, int.class, "ble_version");

    public final static Property<BluetoothChromaDevice> serviceUUID = new Property<>(__INSTANCE, 32, 13, String.class, "serviceUUID");

    public final static Property<BluetoothChromaDevice> scanningService = new Property<>(__INSTANCE, 33, 32, String.class, "scanningService");

    public final static Property<BluetoothChromaDevice> writeUuid = new Property<>(__INSTANCE, 34, 14, String.class, "writeUuid");

    public final static Property<BluetoothChromaDevice> readUuid = new Property<>(__INSTANCE, 35, 15, String.class, "readUuid");

    public final static Property<BluetoothChromaDevice> notifyUuid = new Property<>(__INSTANCE, 36, 47, String.class, "notifyUuid");

    public final static Property<BluetoothChromaDevice> NOTIFY_DESCRIPTOR = new Property<>(__INSTANCE, 37, 16, String.class, "NOTIFY_DESCRIPTOR");

    public final static Property<BluetoothChromaDevice> lastRssi = new Property<>(__INSTANCE, 38, 48, int.class, "lastRssi");

    public final static Property<BluetoothChromaDevice> isShared2 = new Property<>(__INSTANCE, 39, 49, Boolean.class, "isShared2");

    public final static Property<BluetoothChromaDevice> macAddress = new Property<>(__INSTANCE, 40, 17, String.class, "macAddress");

    public final static Property<BluetoothChromaDevice> isPair = new Property<>(__INSTANCE, 41, 50, boolean.class, "isPair");

    public final static Property<BluetoothChromaDevice> isPrimary = new Property<>(__INSTANCE, 42, 51, boolean.class, "isPrimary");

    public final static Property<BluetoothChromaDevice> isLeft = new Property<>(__INSTANCE, 43, 52, boolean.class, "isLeft");

    public final static Property<BluetoothChromaDevice> isStandalone = new Property<>(__INSTANCE, 44, 53, boolean.class, "isStandalone");

    public final static Property<BluetoothChromaDevice> systemPairable = new Property<>(__INSTANCE, 45, 19, boolean.class, "systemPairable");

    public final static Property<BluetoothChromaDevice> disconnectBleWithClassic = new Property<>(__INSTANCE, 46, 29, boolean.class, "disconnectBleWithClassic");

    /**
     * This is the last property, at ordinal 47, so the entity has 48 stored properties, matching
     * the length of __ALL_PROPERTIES.
     */
    public final static Property<BluetoothChromaDevice> maxMtu = new Property<>(__INSTANCE, 47, 35, int.class, "maxMtu");

    /**
     * Must follow every Property declaration, or the array would be built from fields that are
     * still null. Entries are listed in ordinal order, so index n holds the property whose ordinal
     * is n, for example index 29 holds lastSharedData.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BluetoothChromaDevice>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        type,
        productId,
        editionId,
        serial,
        version,
        paddedVersion,
        faqurl,
        lastClick,
        addedTime,
        parisBelow1070,
        iconResource,
        notificationsSupport,
        rows,
        columns,
        waveRows,
        waveColumns,
        glitterBeenConnectedTo,
        notificationOn,
        supportedProperties,
        profileNames,
        zones,
        lastChangedZone,
        zoneBrightness,
        thirdEffect,
        chromaOn,
        isControlledBySynapse,
        lastConnected,
        lastSharedData,
        languageTag,
        ble_version,
        serviceUUID,
        scanningService,
        writeUuid,
        readUuid,
        notifyUuid,
        NOTIFY_DESCRIPTOR,
        lastRssi,
        isShared2,
        macAddress,
        isPair,
        isPrimary,
        isLeft,
        isStandalone,
        systemPairable,
        disconnectBleWithClassic,
        maxMtu
    };

    /**
     * Alias of id, returned by getIdProperty.
     */
    public final static Property<BluetoothChromaDevice> __ID_PROPERTY = id;

    @Override
    public Class<BluetoothChromaDevice> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the static array itself rather than a copy, so a caller that writes into it changes
     * it for every later user of this class.
     */
    @Override
    public Property<BluetoothChromaDevice>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BluetoothChromaDevice> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BluetoothChromaDevice> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BluetoothChromaDevice> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns __DB_NAME, which holds the same text as __ENTITY_NAME but is a separate constant
     * from the one getEntityName returns.
     */
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Gives ObjectBox an object's id by reading the id field directly rather than through a
     * method, so that field must stay visible to this package; passing null throws
     * NullPointerException.
     */
    static final class BluetoothChromaDeviceIdGetter implements IdGetter<BluetoothChromaDevice> {
        @Override
        public long getId(BluetoothChromaDevice object) {
            return object.id;
        }
    }
}
