/*
 * Writes BluetoothChromaDevice objects into an ObjectBox store through a series of native collect
 * calls. Property ids are read once from the BluetoothChromaDevice_ model into static constants.
 * Converters from ChromaDevice, one set per cursor, turn list, effect and configuration fields
 * into database values. put sends the properties in batches: the first call carries
 * PUT_FLAG_FIRST, the middle calls carry 0, and the last carries PUT_FLAG_COMPLETE with the entity
 * id. That last call returns the assigned id, which put writes back into the entity. A null
 * reference field is passed with id 0 so it is skipped, while primitive fields are always written.
 */
package com.daltanor.chromaconfigurator.model.devices.bluetooth;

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
 * Cursor implementation for {@link BluetoothChromaDevice}.
 */
public final class BluetoothChromaDeviceCursor extends Cursor<BluetoothChromaDevice> {

    /**
     * The model's id accessor, which getId uses to read the entity's id field.
     */
    private static final BluetoothChromaDevice_.BluetoothChromaDeviceIdGetter ID_GETTER = BluetoothChromaDevice_.__ID_GETTER;


    /**
     * Lets the store build a cursor bound to a given transaction and native cursor handle. The
     * factory keeps no state of its own.
     */
    static final class Factory implements CursorFactory<BluetoothChromaDevice> {
        @Override
        public Cursor<BluetoothChromaDevice> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BluetoothChromaDeviceCursor(tx, cursor, boxStore);
        }
    }



    /**
     * These are resolved once at class load, and put passes them to say which column each value
     * fills. No constant exists for connectionTimeout, unpairOnForget, checkInPaired or
     * razerBluetoothDevice, so put sends none of those fields.
     */
    private static final int __ID_name = BluetoothChromaDevice_.name.id;
    private static final int __ID_type = BluetoothChromaDevice_.type.id;
    private static final int __ID_productId = BluetoothChromaDevice_.productId.id;
    private static final int __ID_editionId = BluetoothChromaDevice_.editionId.id;
    private static final int __ID_serial = BluetoothChromaDevice_.serial.id;
    private static final int __ID_version = BluetoothChromaDevice_.version.id;
    private static final int __ID_paddedVersion = BluetoothChromaDevice_.paddedVersion.id;
    private static final int __ID_faqurl = BluetoothChromaDevice_.faqurl.id;
    private static final int __ID_lastClick = BluetoothChromaDevice_.lastClick.id;
    private static final int __ID_addedTime = BluetoothChromaDevice_.addedTime.id;
    private static final int __ID_parisBelow1070 = BluetoothChromaDevice_.parisBelow1070.id;
    private static final int __ID_iconResource = BluetoothChromaDevice_.iconResource.id;
    private static final int __ID_notificationsSupport = BluetoothChromaDevice_.notificationsSupport.id;
    private static final int __ID_rows = BluetoothChromaDevice_.rows.id;
    private static final int __ID_columns = BluetoothChromaDevice_.columns.id;
    private static final int __ID_waveRows = BluetoothChromaDevice_.waveRows.id;
    private static final int __ID_waveColumns = BluetoothChromaDevice_.waveColumns.id;
    private static final int __ID_glitterBeenConnectedTo = BluetoothChromaDevice_.glitterBeenConnectedTo.id;
    private static final int __ID_notificationOn = BluetoothChromaDevice_.notificationOn.id;
    private static final int __ID_supportedProperties = BluetoothChromaDevice_.supportedProperties.id;
    private static final int __ID_profileNames = BluetoothChromaDevice_.profileNames.id;
    private static final int __ID_zones = BluetoothChromaDevice_.zones.id;
    private static final int __ID_lastChangedZone = BluetoothChromaDevice_.lastChangedZone.id;
    private static final int __ID_zoneBrightness = BluetoothChromaDevice_.zoneBrightness.id;
    private static final int __ID_thirdEffect = BluetoothChromaDevice_.thirdEffect.id;
    private static final int __ID_chromaOn = BluetoothChromaDevice_.chromaOn.id;
    private static final int __ID_isControlledBySynapse = BluetoothChromaDevice_.isControlledBySynapse.id;
    private static final int __ID_lastConnected = BluetoothChromaDevice_.lastConnected.id;
    private static final int __ID_lastSharedData = BluetoothChromaDevice_.lastSharedData.id;
    private static final int __ID_languageTag = BluetoothChromaDevice_.languageTag.id;
    private static final int __ID_ble_version = BluetoothChromaDevice_.ble_version.id;
    private static final int __ID_serviceUUID = BluetoothChromaDevice_.serviceUUID.id;
    private static final int __ID_scanningService = BluetoothChromaDevice_.scanningService.id;
    private static final int __ID_writeUuid = BluetoothChromaDevice_.writeUuid.id;
    private static final int __ID_readUuid = BluetoothChromaDevice_.readUuid.id;
    private static final int __ID_notifyUuid = BluetoothChromaDevice_.notifyUuid.id;
    private static final int __ID_NOTIFY_DESCRIPTOR = BluetoothChromaDevice_.NOTIFY_DESCRIPTOR.id;
    private static final int __ID_lastRssi = BluetoothChromaDevice_.lastRssi.id;
    private static final int __ID_isShared2 = BluetoothChromaDevice_.isShared2.id;
    private static final int __ID_macAddress = BluetoothChromaDevice_.macAddress.id;
    private static final int __ID_isPair = BluetoothChromaDevice_.isPair.id;
    private static final int __ID_isPrimary = BluetoothChromaDevice_.isPrimary.id;
    private static final int __ID_isLeft = BluetoothChromaDevice_.isLeft.id;
    private static final int __ID_isStandalone = BluetoothChromaDevice_.isStandalone.id;
    private static final int __ID_systemPairable = BluetoothChromaDevice_.systemPairable.id;
    private static final int __ID_disconnectBleWithClassic = BluetoothChromaDevice_.disconnectBleWithClassic.id;
    private static final int __ID_maxMtu = BluetoothChromaDevice_.maxMtu.id;

    /**
     * These serve properties that have no direct database type. put calls a converter only when
     * the source value is non-null.
     */
    private final ChromaDevice.NotificationTypeConverter notificationsSupportConverter = new ChromaDevice.NotificationTypeConverter();
    private final ChromaDevice.PropertyEffectTypeConverter supportedPropertiesConverter = new ChromaDevice.PropertyEffectTypeConverter();
    private final ChromaDevice.PropertyProfilesTypeConverter profileNamesConverter = new ChromaDevice.PropertyProfilesTypeConverter();
    private final ChromaDevice.EffectListConverter zonesConverter = new ChromaDevice.EffectListConverter();
    private final ChromaDevice.BrightnessTypeConverter zoneBrightnessConverter = new ChromaDevice.BrightnessTypeConverter();
    private final ChromaDevice.EffectConverter3 thirdEffectConverter = new ChromaDevice.EffectConverter3();
    private final ChromaDevice.SharedDataToDBConverter lastSharedDataConverter = new ChromaDevice.SharedDataToDBConverter();

    /**
     * Hands the transaction, native handle and entity model to the ObjectBox base cursor.
     */
    public BluetoothChromaDeviceCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BluetoothChromaDevice_.__INSTANCE, boxStore);
    }

    /**
     * Delegates to the model's id getter, so the result is the entity's current id field.
     */
    @Override
    public long getId(BluetoothChromaDevice entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any @Id or @Id(assignable = true) property with the new ID.
     *
     * @return The ID of the object within its database table.
     */
    @Override
    public long put(BluetoothChromaDevice entity) {
        String name = entity.name;
        // Every nullable field follows this pattern: a null reference gets property id 0, which
        // marks the slot as unused, and its value is passed as null. Example: name == null gives
        // __id1 = 0, so name is not written.
        int __id1 = name != null ? __ID_name : 0;
        String serial = entity.serial;
        int __id8 = serial != null ? __ID_serial : 0;
        String version = entity.version;
        int __id9 = version != null ? __ID_version : 0;
        String paddedVersion = entity.paddedVersion;
        int __id10 = paddedVersion != null ? __ID_paddedVersion : 0;
        ChromaConfiguration lastSharedData = entity.lastSharedData;
        int __id12 = lastSharedData != null ? __ID_lastSharedData : 0;
        // As the PUT_FLAG_FIRST batch, this must stay the first collect call in put.
        // lastSharedData is converted only when non-null, and the two trailing slots are unused
        // (id 0, null).
        collect430000(cursor, 0, PUT_FLAG_FIRST,
                __id1, name, __id8, serial, __id9, version, __id10, paddedVersion, __id12, __id12 != 0 ? lastSharedDataConverter.convertToDatabaseValue(lastSharedData) : null, 0, null, 0, null);
        String faqurl = entity.faqurl;
        int __id15 = faqurl != null ? __ID_faqurl : 0;
        List<NotificationType> notificationsSupport = entity.notificationsSupport;
        int __id16 = notificationsSupport != null ? __ID_notificationsSupport : 0;
        List<EffectProperties> supportedProperties = entity.supportedProperties;
        int __id20 = supportedProperties != null ? __ID_supportedProperties : 0;
        List<String> profileNames = entity.profileNames;
        int __id21 = profileNames != null ? __ID_profileNames : 0;
        // Middle batches pass flag 0. Each list is converted only when its id is non-zero, which
        // keeps null lists away from the converters.
        collect400000(cursor, 0, 0,
                __id15, faqurl, __id16, __id16 != 0 ? notificationsSupportConverter.convertToDatabaseValue(notificationsSupport) : null, __id20, __id20 != 0 ? supportedPropertiesConverter.convertToDatabaseValue(supportedProperties) : null, __id21, __id21 != 0 ? profileNamesConverter.convertToDatabaseValue(profileNames) : null);
        List<Effect> zones = entity.zones;
        int __id22 = zones != null ? __ID_zones : 0;
        List<Integer> zoneBrightness = entity.zoneBrightness;
        int __id23 = zoneBrightness != null ? __ID_zoneBrightness : 0;
        Effect thirdEffect = entity.thirdEffect;
        int __id24 = thirdEffect != null ? __ID_thirdEffect : 0;
        String languageTag = entity.languageTag;
        int __id25 = languageTag != null ? __ID_languageTag : 0;
        // zones, zoneBrightness and thirdEffect use the same guard. languageTag needs no
        // conversion and is set by the entity constructor, so it is normally written.
        collect400000(cursor, 0, 0,
                __id22, __id22 != 0 ? zonesConverter.convertToDatabaseValue(zones) : null, __id23, __id23 != 0 ? zoneBrightnessConverter.convertToDatabaseValue(zoneBrightness) : null, __id24, __id24 != 0 ? thirdEffectConverter.convertToDatabaseValue(thirdEffect) : null, __id25, languageTag);
        String serviceUUID = entity.serviceUUID;
        int __id26 = serviceUUID != null ? __ID_serviceUUID : 0;
        String scanningService = entity.scanningService;
        int __id27 = scanningService != null ? __ID_scanningService : 0;
        String writeUuid = entity.writeUuid;
        int __id28 = writeUuid != null ? __ID_writeUuid : 0;
        String readUuid = entity.readUuid;
        int __id29 = readUuid != null ? __ID_readUuid : 0;
        // These four UUID fields default to empty strings rather than null. Since only null is
        // skipped, they are written even when empty.
        collect400000(cursor, 0, 0,
                __id26, serviceUUID, __id27, scanningService, __id28, writeUuid, __id29, readUuid);
        String notifyUuid = entity.notifyUuid;
        int __id30 = notifyUuid != null ? __ID_notifyUuid : 0;
        String NOTIFY_DESCRIPTOR = entity.NOTIFY_DESCRIPTOR;
        int __id34 = NOTIFY_DESCRIPTOR != null ? __ID_NOTIFY_DESCRIPTOR : 0;
        String macAddress = entity.macAddress;
        int __id35 = macAddress != null ? __ID_macAddress : 0;
        // This batch holds three strings and one unused slot, then lastClick, addedTime,
        // lastConnected, type, productId and editionId. The trailing zero pairs are empty slots.
        // Numeric fields are written whatever their value, including 0.
        collect313311(cursor, 0, 0,
                __id30, notifyUuid, __id34, NOTIFY_DESCRIPTOR, __id35, macAddress, 0, null, __ID_lastClick, entity.lastClick, __ID_addedTime, entity.addedTime, __ID_lastConnected, entity.lastConnected, __ID_type, entity.type, __ID_productId, entity.productId, __ID_editionId, entity.editionId, 0, 0, 0, 0);
        // Only the numeric slots are used here, and the leading zero/null pairs are empty
        // placeholders.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_iconResource, entity.iconResource, __ID_rows, entity.rows, __ID_columns, entity.columns, __ID_waveRows, entity.waveRows, __ID_waveColumns, entity.waveColumns, __ID_lastChangedZone, entity.lastChangedZone, 0, 0, 0, 0);
        Boolean notificationOn = entity.notificationOn;
        int __id36 = notificationOn != null ? __ID_notificationOn : 0;
        // Primitive booleans are sent as 1 or 0. notificationOn is a Boolean, and the __id36 != 0
        // check comes first so a null is never unboxed. Example: null writes nothing, true writes
        // 1 and false writes 0.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_ble_version, entity.ble_version, __ID_lastRssi, entity.lastRssi, __ID_maxMtu, entity.maxMtu, __ID_parisBelow1070, entity.parisBelow1070 ? 1 : 0, __ID_glitterBeenConnectedTo, entity.glitterBeenConnectedTo ? 1 : 0, __id36, __id36 != 0 && notificationOn ? 1 : 0, 0, 0, 0, 0);
        Boolean isShared2 = entity.isShared2;
        int __id49 = isShared2 != null ? __ID_isShared2 : 0;
        // isShared2 follows the same nullable Boolean rule as notificationOn. The other flags are
        // primitives and are always written.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_chromaOn, entity.chromaOn ? 1 : 0, __ID_isControlledBySynapse, entity.isControlledBySynapse ? 1 : 0, __id49, __id49 != 0 && isShared2 ? 1 : 0, __ID_isPair, entity.isPair ? 1 : 0, __ID_isPrimary, entity.isPrimary ? 1 : 0, __ID_isLeft, entity.isLeft ? 1 : 0, 0, 0, 0, 0);
        // As the closing PUT_FLAG_COMPLETE batch, this takes entity.id, where 0 marks a new object
        // for which the store assigns an id. It returns the id actually used. Any new property
        // must be sent before this call, because it ends the put.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_isStandalone, entity.isStandalone ? 1 : 0, __ID_systemPairable, entity.systemPairable ? 1 : 0, __ID_disconnectBleWithClassic, entity.disconnectBleWithClassic ? 1 : 0, 0, 0);
        // Written back so the caller's object carries its id, and a later put with this object
        // updates the same record instead of inserting a new one.
        entity.id = __assignedId;
        return __assignedId;
    }

}
