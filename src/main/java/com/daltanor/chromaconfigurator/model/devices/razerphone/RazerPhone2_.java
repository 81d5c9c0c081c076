/*
 * Describes the RazerPhone2 entity to ObjectBox: its names, its model entity id, its id getter,
 * its cursor factory and one Property per stored field. Each Property carries its position, a
 * model property id and its stored type. Converted fields also carry the converter class and the
 * field's Java type. RazerPhone2Cursor reads the property ids from here when writing, and the
 * interface getters return the static fields. Static initialisation order matters, because the
 * properties refer to __INSTANCE and the array lists the properties.
 */
package com.daltanor.chromaconfigurator.model.devices.razerphone;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "RazerPhone2".
 */
public final class RazerPhone2_ implements EntityInfo<RazerPhone2> {

    /**
     * __DB_NAME and __ENTITY_NAME hold the same text, but getDbName and getEntityName return them
     * separately.
     */
    public static final String __DB_NAME = "RazerPhone2";

    /**
     * The entity's id within the store's model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "RazerPhone2";

    public static final Class<RazerPhone2> __ENTITY_CLASS = RazerPhone2.class;

    /**
     * A shared factory handed out by getCursorFactory; each createCursor call still builds a new
     * RazerPhone2Cursor.
     */
    public static final CursorFactory<RazerPhone2> __CURSOR_FACTORY = new RazerPhone2Cursor.Factory();

    static final RazerPhone2IdGetter __ID_GETTER = new RazerPhone2IdGetter();

    /**
     * Declared before the Property fields because each one passes __INSTANCE to its constructor. A
     * later declaration would leave it null while they are built.
     */
    public final static RazerPhone2_ __INSTANCE = new RazerPhone2_();

    /**
     * The arguments are the position in __ALL_PROPERTIES, the model property id, the stored type
     * and the name. true marks this as the id property, with "id" as its database name.
     */
    public final static Property<RazerPhone2> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<RazerPhone2> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<RazerPhone2> type = new Property<>(__INSTANCE, 2, 3, int.class, "type");

    /**
     * Position and model id need not match: productId is at position 3 but has id 21, and 21 is
     * what the cursor writes it under.
     */
    public final static Property<RazerPhone2> productId = new Property<>(__INSTANCE, 3, 21, int.class, "productId");

    public final static Property<RazerPhone2> editionId = new Property<>(__INSTANCE, 4, 29, int.class, "editionId");

    public final static Property<RazerPhone2> serial = new Property<>(__INSTANCE, 5, 22, String.class, "serial");

    public final static Property<RazerPhone2> version = new Property<>(__INSTANCE, 6, 23, String.class, "version");

    public final static Property<RazerPhone2> paddedVersion = new Property<>(__INSTANCE, 7, 49, String.class, "paddedVersion");

    public final static Property<RazerPhone2> faqurl = new Property<>(__INSTANCE, 8, 25, String.class, "faqurl");

    public final static Property<RazerPhone2> lastClick = new Property<>(__INSTANCE, 9, 27, long.class, "lastClick");

    public final static Property<RazerPhone2> addedTime = new Property<>(__INSTANCE, 10, 26, long.class, "addedTime");

    public final static Property<RazerPhone2> parisBelow1070 = new Property<>(__INSTANCE, 11, 50, boolean.class, "parisBelow1070");

    public final static Property<RazerPhone2> iconResource = new Property<>(__INSTANCE, 12, 30, int.class, "iconResource");

    /**
     * Stored as a String while the field is a List. The extra arguments name the converter that
     * maps between the two, and the same layout recurs for the other converted lists.
     */
    public final static Property<RazerPhone2> notificationsSupport = new Property<>(__INSTANCE, 13, 4, String.class, "notificationsSupport", false, "notificationsSupport", ChromaDevice.NotificationTypeConverter.class, List.class);

    public final static Property<RazerPhone2> rows = new Property<>(__INSTANCE, 14, 5, int.class, "rows");

    public final static Property<RazerPhone2> columns = new Property<>(__INSTANCE, 15, 6, int.class, "columns");

    public final static Property<RazerPhone2> waveRows = new Property<>(__INSTANCE, 16, 7, int.class, "waveRows");

    public final static Property<RazerPhone2> waveColumns = new Property<>(__INSTANCE, 17, 8, int.class, "waveColumns");

    public final static Property<RazerPhone2> glitterBeenConnectedTo = new Property<>(__INSTANCE, 18, 47, boolean.class, "glitterBeenConnectedTo");

    /**
     * A boxed Boolean, so the field can be null, in which case the cursor leaves it unwritten.
     */
    public final static Property<RazerPhone2> notificationOn = new Property<>(__INSTANCE, 19, 10, Boolean.class, "notificationOn");

    public final static Property<RazerPhone2> supportedProperties = new Property<>(__INSTANCE, 20, 15, String.class, "supportedProperties", false, "supportedProperties", ChromaDevice.PropertyEffectTypeConverter.class, List.class);

    public final static Property<RazerPhone2> profileNames = new Property<>(__INSTANCE, 21, 20, String.class, "profileNames", false, "profileNames", ChromaDevice.PropertyProfilesTypeConverter.class, List.class);

    public final static Property<RazerPhone2> zones = new Property<>(__INSTANCE, 22, 31, String.class, "zones", false, "zones", ChromaDevice.EffectListConverter.class, List.class);

    public final static Property<RazerPhone2> lastChangedZone = new Property<>(__INSTANCE, 23, 32, int.class, "lastChangedZone");

    public final static Property<RazerPhone2> zoneBrightness = new Property<>(__INSTANCE, 24, 37, String.class, "zoneBrightness", false, "zoneBrightness", ChromaDevice.BrightnessTypeConverter.class, List.class);

    /**
     * Uses the same converted form, but the Java type is a single Effect rather than a List.
     */
    public final static Property<RazerPhone2> thirdEffect = new Property<>(__INSTANCE, 25, 33, String.class, "thirdEffect", false, "thirdEffect", ChromaDevice.EffectConverter3.class, Effect.class);

    public final static Property<RazerPhone2> chromaOn = new Property<>(__INSTANCE, 26, 14, boolean.class, "chromaOn");

    public final static Property<RazerPhone2> isControlledBySynapse = new Property<>(__INSTANCE, 27, 34, boolean.class, "isControlledBySynapse");

    public final static Property<RazerPhone2> lastConnected = new Property<>(__INSTANCE, 28, 16, long.class, "lastConnected");

    /**
     * Stored as bytes converted from a ChromaConfiguration. Its database name, sharedData21,
     * differs from the field name lastSharedData.
     */
    public final static Property<RazerPhone2> lastSharedData = new Property<>(__INSTANCE, 29, 51, byte[].class, "lastSharedData", false, "sharedData21", ChromaDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);

    public final static Property<RazerPhone2> languageTag = new Property<>(__INSTANCE, 30, 40, String.class, "languageTag");

    /**
     * The order follows each property's position argument, 0 to 30. The array must stay after the
     * fields it lists; otherwise it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<RazerPhone2>[] __ALL_PROPERTIES = new Property[]{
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
            languageTag
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public final static Property<RazerPhone2> __ID_PROPERTY = id;

    @Override
    public Class<RazerPhone2> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<RazerPhone2>[] getAllProperties() {
        // Returns the shared array itself, so callers see the same instance on every call.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RazerPhone2> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<RazerPhone2> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RazerPhone2> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id field directly with no null check, so passing a null object throws a
     * NullPointerException.
     */
    static final class RazerPhone2IdGetter implements IdGetter<RazerPhone2> {
        @Override
        public long getId(RazerPhone2 object) {
            return object.id;
        }
    }

}
