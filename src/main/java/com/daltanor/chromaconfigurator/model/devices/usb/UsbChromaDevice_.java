/*
 * Describes the UsbChromaDevice entity to the ObjectBox database: one static Property per stored
 * field, an array of them all, the id property, the entity's class, names and numeric id, plus a
 * cursor factory and an id reader. A single shared instance, __INSTANCE, is handed to every
 * Property as its owner. The EntityInfo methods just return these static values, so queries and
 * the store see the same metadata. The fields rely on Java's top-to-bottom static initialization:
 * the instance first, then the properties, then the array and id alias that collect them.
 */
package com.daltanor.chromaconfigurator.model.devices.usb;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "UsbChromaDevice". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UsbChromaDevice_ implements EntityInfo<UsbChromaDevice> {

/**
 * Name the entity goes by in the database; getDbName returns the same text as a literal, so the
 * two must agree.
 */
public static final String __DB_NAME = "UsbChromaDevice";
/**
 * Entity id in the ObjectBox model; getEntityId returns the literal 3, which has to stay equal to
 * this.
 */
public static final int __ENTITY_ID = 3;
public static final String __ENTITY_NAME = "UsbChromaDevice";

public static final Class<UsbChromaDevice> __ENTITY_CLASS = UsbChromaDevice.class;
/**
 * One shared factory that ObjectBox uses to create cursors for reading and writing this entity.
 */
public static final CursorFactory<UsbChromaDevice> __CURSOR_FACTORY = new UsbChromaDeviceCursor.Factory();
static final UsbChromaDeviceIdGetter __ID_GETTER = new UsbChromaDeviceIdGetter();

/**
 * Declared before every Property because each Property constructor receives it; declared after
 * them, textual static initialization would hand them null.
 */
public final static UsbChromaDevice_ __INSTANCE = new UsbChromaDevice_();

/**
 * ID property
 */
public final static Property<UsbChromaDevice> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        
/**
 * In each Property the first number is its position in __ALL_PROPERTIES (0 to 38 in declaration
 * order), while the second is its id in the stored model and does not follow that order, for
 * example 2 for name and 29 for productId.
 */
public final static Property<UsbChromaDevice> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
public final static Property<UsbChromaDevice> type = new Property<>(__INSTANCE, 2, 3, int.class, "type");
public final static Property<UsbChromaDevice> productId = new Property<>(__INSTANCE, 3, 29, int.class, "productId");
public final static Property<UsbChromaDevice> editionId = new Property<>(__INSTANCE, 4, 37, int.class, "editionId");
public final static Property<UsbChromaDevice> serial = new Property<>(__INSTANCE, 5, 30, String.class, "serial");
public final static Property<UsbChromaDevice> version = new Property<>(__INSTANCE, 6, 31, String.class, "version");
public final static Property<UsbChromaDevice> paddedVersion = new Property<>(__INSTANCE, 7, 57, String.class, "paddedVersion");
public final static Property<UsbChromaDevice> faqurl = new Property<>(__INSTANCE, 8, 33, String.class, "faqurl");
public final static Property<UsbChromaDevice> lastClick = new Property<>(__INSTANCE, 9, 35, long.class, "lastClick");
public final static Property<UsbChromaDevice> addedTime = new Property<>(__INSTANCE, 10, 34, long.class, "addedTime");
public final static Property<UsbChromaDevice> parisBelow1070 = new Property<>(__INSTANCE, 11, 58, boolean.class, "parisBelow1070");
public final static Property<UsbChromaDevice> iconResource = new Property<>(__INSTANCE, 12, 38, int.class, "iconResource");
/**
 * Properties given a converter class and a custom type keep the value on the entity as the last
 * type, here a List, and store it in the column type given first, here String, through that
 * converter.
 */
public final static Property<UsbChromaDevice> notificationsSupport = new Property<>(__INSTANCE, 13, 19, String.class, "notificationsSupport", false, "notificationsSupport", ChromaDevice.NotificationTypeConverter.class, List.class);
public final static Property<UsbChromaDevice> rows = new Property<>(__INSTANCE, 14, 4, int.class, "rows");
public final static Property<UsbChromaDevice> columns = new Property<>(__INSTANCE, 15, 5, int.class, "columns");
public final static Property<UsbChromaDevice> waveRows = new Property<>(__INSTANCE, 16, 6, int.class, "waveRows");
public final static Property<UsbChromaDevice> waveColumns = new Property<>(__INSTANCE, 17, 7, int.class, "waveColumns");
public final static Property<UsbChromaDevice> glitterBeenConnectedTo = new Property<>(__INSTANCE, 18, 55, boolean.class, "glitterBeenConnectedTo");
/**
 * Boxed Boolean, unlike chromaOn, so this column can also hold no value at all.
 */
public final static Property<UsbChromaDevice> notificationOn = new Property<>(__INSTANCE, 19, 9, Boolean.class, "notificationOn");
public final static Property<UsbChromaDevice> supportedProperties = new Property<>(__INSTANCE, 20, 23, String.class, "supportedProperties", false, "supportedProperties", ChromaDevice.PropertyEffectTypeConverter.class, List.class);
public final static Property<UsbChromaDevice> profileNames = new Property<>(__INSTANCE, 21, 28, String.class, "profileNames", false, "profileNames", ChromaDevice.PropertyProfilesTypeConverter.class, List.class);
public final static Property<UsbChromaDevice> zones = new Property<>(__INSTANCE, 22, 39, String.class, "zones", false, "zones", ChromaDevice.EffectListConverter.class, List.class);
public final static Property<UsbChromaDevice> lastChangedZone = new Property<>(__INSTANCE, 23, 40, int.class, "lastChangedZone");
public final static Property<UsbChromaDevice> zoneBrightness = new Property<>(__INSTANCE, 24, 45, String.class, "zoneBrightness", false, "zoneBrightness", ChromaDevice.BrightnessTypeConverter.class, List.class);
/**
 * Converts a single Effect rather than a List into a String column.
 */
public final static Property<UsbChromaDevice> thirdEffect = new Property<>(__INSTANCE, 25, 41, String.class, "thirdEffect", false, "thirdEffect", ChromaDevice.EffectConverter3.class, Effect.class);
public final static Property<UsbChromaDevice> chromaOn = new Property<>(__INSTANCE, 26, 22, boolean.class, "chromaOn");
public final static Property<UsbChromaDevice> isControlledBySynapse = new Property<>(__INSTANCE, 27, 42, boolean.class, "isControlledBySynapse");
public final static Property<UsbChromaDevice> lastConnected = new Property<>(__INSTANCE, 28, 24, long.class, "lastConnected");
/**
 * The only property whose database name, sharedData21, differs from its field name; the
 * ChromaConfiguration value is stored as bytes through the converter.
 */
public final static Property<UsbChromaDevice> lastSharedData = new Property<>(__INSTANCE, 29, 59, byte[].class, "lastSharedData", false, "sharedData21", ChromaDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);
public final static Property<UsbChromaDevice> languageTag = new Property<>(__INSTANCE, 30, 48, String.class, "languageTag");
public final static Property<UsbChromaDevice> usbChromaControlTransferRequestType = new Property<>(__INSTANCE, 31, 10, int.class, "usbChromaControlTransferRequestType");
public final static Property<UsbChromaDevice> usbChromaControlTransferRequest = new Property<>(__INSTANCE, 32, 11, int.class, "usbChromaControlTransferRequest");
public final static Property<UsbChromaDevice> usbChromaControlTransferValue = new Property<>(__INSTANCE, 33, 12, int.class, "usbChromaControlTransferValue");
public final static Property<UsbChromaDevice> usbChromaControlTransferIndex = new Property<>(__INSTANCE, 34, 13, int.class, "usbChromaControlTransferIndex");
public final static Property<UsbChromaDevice> usbChromaInterfaceToClaim = new Property<>(__INSTANCE, 35, 14, int.class, "usbChromaInterfaceToClaim");
public final static Property<UsbChromaDevice> usbChromaGetControlTransferRequestType = new Property<>(__INSTANCE, 36, 15, int.class, "usbChromaGetControlTransferRequestType");
public final static Property<UsbChromaDevice> usbChromaGetControlTransferRequest = new Property<>(__INSTANCE, 37, 16, int.class, "usbChromaGetControlTransferRequest");
public final static Property<UsbChromaDevice> usbChromaInterfaceForceClaim = new Property<>(__INSTANCE, 38, 17, boolean.class, "usbChromaInterfaceForceClaim");

/**
 * Unchecked because Java cannot create a generic array directly, so a raw Property array is
 * assigned. The order must match each Property's first number: id sits at index 0 and
 * usbChromaInterfaceForceClaim at 38.
 */
@SuppressWarnings("unchecked")
public final static Property<UsbChromaDevice>[] __ALL_PROPERTIES = new Property[]{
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
        usbChromaControlTransferRequestType,
        usbChromaControlTransferRequest,
        usbChromaControlTransferValue,
        usbChromaControlTransferIndex,
        usbChromaInterfaceToClaim,
        usbChromaGetControlTransferRequestType,
        usbChromaGetControlTransferRequest,
        usbChromaInterfaceForceClaim
};

/**
 * Alias for id, the one Property flagged true as the identifier; getIdProperty returns it.
 */
public final static Property<UsbChromaDevice> __ID_PROPERTY = id;

@Override
public Class<UsbChromaDevice> getEntityClass() {
    return __ENTITY_CLASS;
}

@Override
public String getDbName() {
    return "UsbChromaDevice";
}

@Override
public Property<UsbChromaDevice>[] getAllProperties() {
    // Returns the shared static array itself, so a caller writing into it changes it for every
    // user.
    return __ALL_PROPERTIES;
}

@Override
public Property<UsbChromaDevice> getIdProperty() {
    return __ID_PROPERTY;
}

@Override
public IdGetter<UsbChromaDevice> getIdGetter() {
    return __ID_GETTER;
}

@Override
public CursorFactory<UsbChromaDevice> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public int getEntityId() {
    return 3;
}

@Override
public String getEntityName() {
    return "UsbChromaDevice";
}

/**
 * Reads the id straight from the entity's id field, so that field must stay visible from this
 * package; a null object throws NullPointerException.
 */
static final class UsbChromaDeviceIdGetter implements IdGetter<UsbChromaDevice> {
    @Override
    public long getId(UsbChromaDevice object) {
        return object.id;
    }
}

}
