/*
 * Writes a RazerPhone2 entity into ObjectBox by spreading its fields across six native collect
 * calls, each of which takes fixed slots of id/value pairs. The schema comes from RazerPhone2_:
 * the property ids are read from there, and the constructor hands its __INSTANCE to the base
 * Cursor. put must make its calls in the shown order. The first call passes key 0 and flag 1, the
 * last passes the entity's id and flag 2, and that last call's return value becomes entity.id.
 * Factory lets the store build this cursor for a transaction.
 */
package com.daltanor.chromaconfigurator.model.devices.razerphone;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * ObjectBox cursor for the {@link RazerPhone2} entity.
 *
 */
public final class RazerPhone2Cursor extends Cursor<RazerPhone2> {
    /**
     * ID_GETTER reads entity.id directly. Each constant below holds a property's model id, the
     * second argument of its Property in RazerPhone2_, not its position: __ID_productId is 21 even
     * though productId is property 3.
     */
    private static final RazerPhone2_.RazerPhone2IdGetter ID_GETTER = RazerPhone2_.__ID_GETTER;
    private static final int __ID_name = RazerPhone2_.name.id;
    private static final int __ID_type = RazerPhone2_.type.id;
    private static final int __ID_productId = RazerPhone2_.productId.id;
    private static final int __ID_editionId = RazerPhone2_.editionId.id;
    private static final int __ID_serial = RazerPhone2_.serial.id;
    private static final int __ID_version = RazerPhone2_.version.id;
    private static final int __ID_paddedVersion = RazerPhone2_.paddedVersion.id;
    private static final int __ID_faqurl = RazerPhone2_.faqurl.id;
    private static final int __ID_lastClick = RazerPhone2_.lastClick.id;
    private static final int __ID_addedTime = RazerPhone2_.addedTime.id;
    private static final int __ID_parisBelow1070 = RazerPhone2_.parisBelow1070.id;
    private static final int __ID_iconResource = RazerPhone2_.iconResource.id;
    private static final int __ID_notificationsSupport = RazerPhone2_.notificationsSupport.id;
    private static final int __ID_rows = RazerPhone2_.rows.id;
    private static final int __ID_columns = RazerPhone2_.columns.id;
    private static final int __ID_waveRows = RazerPhone2_.waveRows.id;
    private static final int __ID_waveColumns = RazerPhone2_.waveColumns.id;
    private static final int __ID_glitterBeenConnectedTo = RazerPhone2_.glitterBeenConnectedTo.id;
    private static final int __ID_notificationOn = RazerPhone2_.notificationOn.id;
    private static final int __ID_supportedProperties = RazerPhone2_.supportedProperties.id;
    private static final int __ID_profileNames = RazerPhone2_.profileNames.id;
    private static final int __ID_zones = RazerPhone2_.zones.id;
    private static final int __ID_lastChangedZone = RazerPhone2_.lastChangedZone.id;
    private static final int __ID_zoneBrightness = RazerPhone2_.zoneBrightness.id;
    private static final int __ID_thirdEffect = RazerPhone2_.thirdEffect.id;
    private static final int __ID_chromaOn = RazerPhone2_.chromaOn.id;
    private static final int __ID_isControlledBySynapse = RazerPhone2_.isControlledBySynapse.id;
    private static final int __ID_lastConnected = RazerPhone2_.lastConnected.id;
    private static final int __ID_lastSharedData = RazerPhone2_.lastSharedData.id;
    private static final int __ID_languageTag = RazerPhone2_.languageTag.id;



    /**
     * Each converter is a separate instance owned by this cursor. put calls one only when its
     * field is non-null, so a null list or object reaches no converter and is simply not written.
     */
    private final ChromaDevice.NotificationTypeConverter notificationsSupportConverter = new ChromaDevice.NotificationTypeConverter();




    private final ChromaDevice.PropertyEffectTypeConverter supportedPropertiesConverter = new ChromaDevice.PropertyEffectTypeConverter();




    private final ChromaDevice.PropertyProfilesTypeConverter profileNamesConverter = new ChromaDevice.PropertyProfilesTypeConverter();




    private final ChromaDevice.EffectListConverter zonesConverter = new ChromaDevice.EffectListConverter();




    private final ChromaDevice.BrightnessTypeConverter zoneBrightnessConverter = new ChromaDevice.BrightnessTypeConverter();




    private final ChromaDevice.EffectConverter3 thirdEffectConverter = new ChromaDevice.EffectConverter3();




    /**
     * This converter produces the value placed in a byte-array slot of the first collect call,
     * matching the byte[] type declared for lastSharedData.
     */
    private final ChromaDevice.SharedDataToDBConverter lastSharedDataConverter = new ChromaDevice.SharedDataToDBConverter();

    /**
     * The cursorHandle comes from the store for this transaction, and RazerPhone2_.__INSTANCE
     * supplies the entity's schema to the base class.
     */
    public RazerPhone2Cursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, RazerPhone2_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(RazerPhone2 entity) {
        // Delegates to the shared IdGetter, which returns entity.id as is.
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database.
     */
    @Override
    public long put(RazerPhone2 entity) {
        // Each nullable field is paired with an id that drops to 0 when the value is null. A slot
        // with id 0 is not written, so a null serial, for example, leaves serial unset instead of
        // storing a value for it.
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        String serial = entity.serial;
        int __id5 = serial != null ? __ID_serial : 0;
        String version = entity.version;
        int __id6 = version != null ? __ID_version : 0;
        String paddedVersion = entity.paddedVersion;
        int __id7 = paddedVersion != null ? __ID_paddedVersion : 0;
        ChromaConfiguration sharedData = entity.lastSharedData;
        int __id129 = sharedData != null ? __ID_lastSharedData : 0;

        // Key 0 and flag 1 open the put before the object's id is used. The four strings fill the
        // string slots and the converted lastSharedData fills a byte-array slot, with zeros and
        // nulls for the unused slots.
        collect430000(cursor, 0, 1,
                __id2, name, __id5, serial, __id6, version, __id7, paddedVersion,
                __id129, __id129 != 0 ? lastSharedDataConverter.convertToDatabaseValue(sharedData) : null,
                0, null, 0, null
        );

        String faqurl = entity.faqurl;
        int __id8 = faqurl != null ? __ID_faqurl : 0;
        List<NotificationType> notificationsSupport = entity.notificationsSupport;
        int __id14 = notificationsSupport != null ? __ID_notificationsSupport : 0;
        List<EffectProperties> supportedProperties = entity.supportedProperties;
        int __id16 = supportedProperties != null ? __ID_supportedProperties : 0;
        List<String> profileNames = entity.profileNames;
        int __id21 = profileNames != null ? __ID_profileNames : 0;

        // The three list fields are turned into strings by their converters only when present, and
        // they share one four-string call with faqurl.
        collect400000(cursor, 0, 0,
                __id8, faqurl, __id14, __id14 != 0 ? notificationsSupportConverter.convertToDatabaseValue(notificationsSupport) : null, __id16, __id16 != 0 ? supportedPropertiesConverter.convertToDatabaseValue(supportedProperties) : null, __id21, __id21 != 0 ? profileNamesConverter.convertToDatabaseValue(profileNames) : null
        );

        List<Effect> zones = entity.zones;
        int __id32 = zones != null ? __ID_zones : 0;
        List<Integer> zoneBrightness = entity.zoneBrightness;
        int __id38 = zoneBrightness != null ? __ID_zoneBrightness : 0;
        Effect thirdEffect = entity.thirdEffect;
        int __id34 = thirdEffect != null ? __ID_thirdEffect : 0;
        String languageTag = entity.languageTag;
        int __id41 = languageTag != null ? __ID_languageTag : 0;

        // zones, zoneBrightness and thirdEffect follow the same pattern; languageTag needs no
        // converter and goes in as is.
        collect400000(cursor, 0, 0,
                __id32, __id32 != 0 ? zonesConverter.convertToDatabaseValue(zones) : null, __id38, __id38 != 0 ? zoneBrightnessConverter.convertToDatabaseValue(zoneBrightness) : null, __id34, __id34 != 0 ? thirdEffectConverter.convertToDatabaseValue(thirdEffect) : null, __id41, languageTag
        );

        // Primitive fields cannot be null, so their real property ids are always passed and every
        // put writes them. The leading string and byte-array slots are filled with zeros here.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_lastClick, entity.lastClick,
                __ID_addedTime, entity.addedTime,
                __ID_lastConnected, entity.lastConnected,
                __ID_type, entity.type,
                __ID_productId, entity.productId,
                __ID_editionId, entity.editionId,
                0, 0, 0, 0
        );

        int __id30 = entity.iconResource;
        int __id17 = entity.rows;
        int __id18 = entity.columns;
        int __id48 = entity.waveRows;
        int __id49 = entity.waveColumns;
        int __id33 = entity.lastChangedZone;
        // The six int layout fields are copied to locals and written the same way. A value of 0 is
        // still stored, because the id, not the value, decides whether a slot is used.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_iconResource, __id30,
                __ID_rows, __id17,
                __ID_columns, __id18,
                __ID_waveRows, __id48,
                __ID_waveColumns, __id49,
                __ID_lastChangedZone, __id33,
                0, 0, 0, 0
        );

        // A null notificationOn is left unwritten (property id 0)
        Boolean notificationOn = entity.notificationOn;
        int __id20 = notificationOn != null ? __ID_notificationOn : 0;
        boolean parisBelow1070 = entity.parisBelow1070;
        boolean glitterBeenConnectedTo = entity.glitterBeenConnectedTo;
        // notificationOn is unboxed only when it is non-null, which avoids a NullPointerException.
        // The false used otherwise is ignored because its slot id is 0.
        boolean __value20 = (__id20 != 0) ? notificationOn : false;
        boolean chromaOn = entity.chromaOn;
        boolean isControlledBySynapse = entity.isControlledBySynapse;
        // This last call passes the entity's id and flag 2, completing the put begun above. Its
        // return value is the id the object is stored under.
        long __insertedId = collect313311(cursor, entity.id, 2,
                0, null, 0, null, 0, null, 0, null,
                __ID_parisBelow1070, parisBelow1070 ? 1 : 0,
                __ID_glitterBeenConnectedTo, glitterBeenConnectedTo ? 1 : 0,
                __id20, __value20 ? 1 : 0,
                __ID_chromaOn, chromaOn ? 1 : 0,
                __ID_isControlledBySynapse, isControlledBySynapse ? 1 : 0,
                0, 0, 0, 0, 0, 0
        );
        // Writing the id back means the next put of this same object targets the same stored
        // record.
        entity.id = __insertedId;
        return __insertedId;
    }

    /**
     * Builds a new cursor on each call; RazerPhone2_ holds a single instance of this class as its
     * cursor factory.
     */
    static final class Factory implements CursorFactory<RazerPhone2> {
        @Override
        public Cursor<RazerPhone2> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RazerPhone2Cursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
