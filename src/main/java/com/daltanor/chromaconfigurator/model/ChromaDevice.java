/*
 * Abstract base model for a lighting device: it holds identity, display resource ids, grid sizes,
 * per-zone effects and notification settings, and nests ObjectBox PropertyConverters that turn its
 * list and effect fields into database columns. Subclasses supply the connection checks through
 * isConnected and isConnecting. Enum lists are stored as comma-prefixed ordinal strings such as
 * ",0,3", and single effects as EffectFactory database strings. Zone lists are stored as a JSON
 * array of those strings, and the shared configuration as Java-serialized bytes. updateFrom and
 * cloneAndUpcast move runtime state between instances, while equals and hashCode rest on id alone.
 */
package com.daltanor.chromaconfigurator.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorlaren.model.ChromaConfiguration;
import com.google.gson.Gson;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;

import io.objectbox.converter.PropertyConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChromaDevice implements Serializable {
    public long id;
    public String name;

    public int type;
    public String serial;
    public String family;
    public int productId;

    public long addedTime;
    public String faqurl;
    public String version;
    public String paddedVersion;
    public String languageTag;
    /**
     * -1 marks an unset resource id; cloneAndUpcast drops keys containing "resource" whose value
     * is 0 or -1, so unset values here never overwrite the target's; editionId has no "resource"
     * in its name and is always copied.
     */
    public int editionId = -1;
    public int deviceNameResource = -1;
    public int editionResourceId = -1;
    public long lastClick = 0;
    public boolean parisBelow1070 = false;

    public List<Integer> profileNameResource;
    public List<String> profileNames;
    public List<Integer> zoneIdResource;

    public int waveRows;
    public int waveColumns;
    public int iconResource = -1;
    public int deviceImageResource = -1;
    public int deviceNameImageResource = -1;
    public int deviceNameTileResource = -1;
    public int deviceNameTileResourceLarge = -1;
    public int rows = 0;
    public int columns = 0;

    private static void logme(String s) {
        Log.e("database", s);
    }

    /**
     * The key is the decimal text of id, e.g. id 42 gives "42".
     */
    public String getDevicekey() {
        return "" + id;
    }

    /**
     * Copies only runtime and user state (zones, switches, brightness, shared configuration,
     * firmware version fields) and leaves identity, resource ids and grid sizes of this instance
     * untouched. The lists are assigned by reference, so both devices then share the same zone and
     * brightness lists. Every path returns true.
     */
    public boolean updateFrom(ChromaDevice device) {
        this.zones = device.zones;
        this.notificationOn = device.notificationOn;
        this.lastSharedData = device.lastSharedData;
        this.chromaOn = device.chromaOn;
        this.zoneBrightness = device.zoneBrightness;
        this.isControlledBySynapse = device.isControlledBySynapse;
        this.languageTag = device.languageTag;
        this.version = device.version;
        this.paddedVersion = device.paddedVersion;
        this.parisBelow1070 = device.parisBelow1070;
        this.glitterBeenConnectedTo = device.glitterBeenConnectedTo;
        return true;
    }

    // Copies the device into this device's class via JSON, dropping unset resource ids so the target's defaults stay.
    public ChromaDevice cloneAndUpcast(ChromaDevice device) {
        Gson gson = new Gson();
        String objectData = gson.toJson(device);
        System.out.println("");

        try {
            // Reparsing the Gson output with org.json lets keys be filtered out before the text is
            // read into the target class.
            JSONObject json = new JSONObject(objectData);
            Iterator keys = json.keys();
            ArrayList<String> keysToRemove = new ArrayList<>();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // The match ignores case, so deviceImageResource and editionResourceId both
                // qualify; a source with deviceNameResource -1 loses that key, and the copy keeps
                // the value it would have without it.
                if (key.toLowerCase().contains("resource")) {
                    try {
                        // getInt throws JSONException for non-numeric values, such as the lists
                        // profileNameResource and zoneIdResource, which become JSON arrays; the
                        // catch is per key, so the scan goes on and such keys are kept.
                        if (json.getInt(key) == 0 || json.getInt(key) == -1) {
                            keysToRemove.add(key);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            // These two keys are removed whatever their value, so the copy never takes them from
            // the source.
            keysToRemove.add("unpairOnForget");
            keysToRemove.add("dashboardZoneIndex");
            for (String key : keysToRemove) {
                json.remove(key);
            }
            objectData = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ChromaDevice cd = gson.fromJson(objectData, this.getClass());
        // zones is reassigned after parsing so the copy holds the same Effect objects as the
        // source rather than ones rebuilt by Gson.
        cd.zones = device.zones;
        return cd;
    }

    @Override
    public String toString() {
        return "id:" + this.id + ", type:" + this.type + ", name:" + this.name;
    }

    public long lastConnected = 0;

    public List<NotificationType> notificationsSupport;
    public Effect thirdEffect;
    public List<EffectProperties> supportedProperties;

    public List<Effect> zones;

    public int getWaveRows() {
        return waveRows;
    }

    public int getWaveColumns() {
        return waveColumns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public List<NotificationType> getNotificationsSupport() {
        return notificationsSupport;
    }

    /**
     * Returns the zone at dashboardZoneIndex, or null when zones is empty; zones must not be null
     * here.
     */
    public Effect getPrimaryEffect() {
        if (zones.size() > 0) {
            return zones.get(dashboardZoneIndex);
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean equals(Object o) {
        // Equality needs the same runtime class and the same id, so two devices of one subclass
        // with equal ids match even when their names differ; hashCode also uses only id, which
        // keeps it consistent with equals.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChromaDevice that = (ChromaDevice) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    protected List<List<EffectType>> supportedEffects;
    public ChromaConfiguration lastSharedData;

    public List<List<EffectType>> getSupportedEffects() {
        return supportedEffects;
    }

    public void setSupportedEffects(List<List<EffectType>> supportedEffects) {
        this.supportedEffects = supportedEffects;
    }

    public int deviceImageResourceConnecting = -1;
    public int devicePairingInstruction = -1;
    /**
     * Declared volatile so a write made on one thread is visible to reads on other threads.
     */
    public volatile int connection_state = 1;
    public boolean glitterBeenConnectedTo = false;
    /**
     * Boxed so that null is a third state besides true and false.
     */
    public Boolean notificationOn = null;
    public int lastChangedZone = 0;
    public int dashboardZoneIndex = 0;
    public boolean chromaOn = true;
    public List<Integer> zoneBrightness;
    public boolean isControlledBySynapse = false;

    /**
     * Stores the shared configuration with Java object serialization; null is written as an empty
     * array, and empty or null bytes read back as null, so null survives a round trip.
     */
    public static class SharedDataToDBConverter implements PropertyConverter<ChromaConfiguration, byte[]> {


        @Override
        public ChromaConfiguration convertToEntityProperty(byte[] databaseValue) {
            Log.e("databaseconfig", "retrieve 1");
            // Both null and zero-length column values mean no configuration was saved.
            if (databaseValue == null || databaseValue.length == 0) {
                return null;
            }
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(databaseValue);
                ObjectInput in = new ObjectInputStream(bis);
                ChromaConfiguration o = (ChromaConfiguration) in.readObject();
                Log.e("databaseconfig", "retrieve success:" + o);
                return o;
            } catch (Exception e) {
                Log.e("databaseconfig", "retrieve error:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public byte[] convertToDatabaseValue(ChromaConfiguration entityProperty) {
            try {
                if (entityProperty == null) {
                    return new byte[0];
                }
                ByteArrayOutputStream bos;
                bos = new ByteArrayOutputStream();
                ObjectOutput out;
                out = new ObjectOutputStream(bos);
                out.writeObject(entityProperty);
                out.flush();
                byte[] data = bos.toByteArray();
                Log.e("databaseconfig", "save probably successful");
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("databaseconfig", "save errror" + e.getMessage());
                return new byte[0];
            }

        }
    }

    /**
     * Strings are joined with a comma before each element, e.g. ["a","b"] becomes ",a,b". An empty
     * list writes "", which reads back as null.
     */
    public static class PropertyProfilesTypeConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            // The leading comma gives an empty first piece; it is skipped like any other empty
            // piece, so ",a,,b" reads back as ["a","b"].
            String[] databaseIdsStr = databaseValue.split(",");
            List<String> profileIds = new ArrayList<>();
            for (int i = 0; i < databaseIdsStr.length; i++) {
                if (!TextUtils.isEmpty(databaseIdsStr[i])) {
                    profileIds.add(databaseIdsStr[i]);
                }
            }
            return profileIds;
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            StringBuffer stringBuffer = new StringBuffer();
            for (String type : entityProperty) {
                stringBuffer.append(",");
                stringBuffer.append(type);
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Integers use the same comma-prefixed layout, e.g. [10,30] is stored as ",10,30".
     */
    public static class BrightnessTypeConverter implements PropertyConverter<List<Integer>, String> {

        @Override
        public List<Integer> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            String[] databaseIdsStr = databaseValue.split(",");
            int[] databaseIds = new int[databaseIdsStr.length];
            List<Integer> types = new ArrayList<>();
            for (int i = 0; i < databaseIdsStr.length; i++) {
                if (!TextUtils.isEmpty(databaseIdsStr[i])) {
                    try {
                        // A piece that is not an integer is logged and skipped, so ",10,x,30"
                        // reads as [10,30] instead of failing the whole row.
                        types.add(Integer.parseInt(databaseIdsStr[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return types;
        }

        @Override
        public String convertToDatabaseValue(List<Integer> entityProperty) {
            StringBuffer stringBuffer = new StringBuffer();
            for (Integer type : entityProperty) {
                stringBuffer.append(",");
                stringBuffer.append(type.intValue());
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Notification types are stored by enum ordinal, so reordering or inserting NotificationType
     * constants changes what stored rows mean.
     */
    public static class NotificationTypeConverter implements PropertyConverter<List<NotificationType>, String> {

        @Override
        public List<NotificationType> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            String[] databaseIdsStr = databaseValue.split(",");
            int[] databaseIds = new int[databaseIdsStr.length];
            List<NotificationType> types = new ArrayList<>();
            for (int i = 0; i < databaseIdsStr.length; i++) {
                if (!TextUtils.isEmpty(databaseIdsStr[i])) {
                    // Unlike the brightness converter, a non-numeric piece is not caught here, so
                    // the NumberFormatException reaches the caller.
                    databaseIds[i] = Integer.parseInt(databaseIdsStr[i]);
                    // Each number is matched against every constant's ordinal; a number with no
                    // constant, e.g. 99, adds nothing, so the list can be shorter than the stored
                    // string.
                    for (NotificationType type : NotificationType.values()) {
                        if (type.ordinal() == databaseIds[i]) {
                            types.add(type);
                        }
                    }
                }
            }
            return types;
        }

        @Override
        public String convertToDatabaseValue(List<NotificationType> entityProperty) {
            StringBuffer stringBuffer = new StringBuffer();
            for (NotificationType type : entityProperty) {
                stringBuffer.append(",");
                stringBuffer.append(type.ordinal());
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Effect types use the same ordinal scheme as notification types: ",2,5" reads as the
     * EffectType constants with ordinals 2 and 5, and unknown ordinals are dropped.
     */
    public static class EffecTypeConverter implements PropertyConverter<List<EffectType>, String> {

        @Override
        public List<EffectType> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            String[] databaseIdsStr = databaseValue.split(",");
            int[] databaseIds = new int[databaseIdsStr.length];
            List<EffectType> types = new ArrayList<>();
            for (int i = 0; i < databaseIdsStr.length; i++) {
                if (!TextUtils.isEmpty(databaseIdsStr[i])) {
                    // As with notification types, a non-numeric piece throws NumberFormatException
                    // out of the converter.
                    databaseIds[i] = Integer.parseInt(databaseIdsStr[i]);
                    for (EffectType type : EffectType.values()) {
                        if (type.ordinal() == databaseIds[i]) {
                            types.add(type);
                        }
                    }
                }
            }
            return types;
        }

        @Override
        public String convertToDatabaseValue(List<EffectType> entityProperty) {
            StringBuffer stringBuffer = new StringBuffer();
            for (EffectType type : entityProperty) {
                stringBuffer.append(",");
                stringBuffer.append(type.ordinal());
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Effect properties use the same comma-prefixed ordinal layout, so their stored meaning
     * depends on the order of EffectProperties constants.
     */
    public static class PropertyEffectTypeConverter implements PropertyConverter<List<EffectProperties>, String> {

        @Override
        public List<EffectProperties> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            String[] databaseIdsStr = databaseValue.split(",");
            int[] databaseIds = new int[databaseIdsStr.length];
            List<EffectProperties> types = new ArrayList<>();
            for (int i = 0; i < databaseIdsStr.length; i++) {
                if (!TextUtils.isEmpty(databaseIdsStr[i])) {
                    databaseIds[i] = Integer.parseInt(databaseIdsStr[i]);
                    for (EffectProperties type : EffectProperties.values()) {
                        if (type.ordinal() == databaseIds[i]) {
                            types.add(type);
                        }
                    }
                }
            }
            return types;
        }

        @Override
        public String convertToDatabaseValue(List<EffectProperties> entityProperty) {
            StringBuffer stringBuffer = new StringBuffer();
            for (EffectProperties type : entityProperty) {
                stringBuffer.append(",");
                stringBuffer.append(type.ordinal());
            }
            return stringBuffer.toString();
        }
    }

    /**
     * All three single-effect converters delegate both directions to EffectFactory and differ only
     * in the tag they log, so a stored string can be read by any of them.
     */
    public static class EffectConverter implements PropertyConverter<Effect, String> {

        @Override
        public Effect convertToEntityProperty(String databaseValue) {
            Log.e("database", "primary:" + databaseValue);
            return EffectFactory.createEffectFromDatabaseString(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Effect entityProperty) {
            String s = EffectFactory.toDatabaseString(entityProperty);
            Log.e("database", "to db: primary:" + s);
            return s;
        }
    }

    /**
     * Same conversion as EffectConverter, logged as secondary.
     */
    public static class EffectConverter2 implements PropertyConverter<Effect, String> {

        @Override
        public Effect convertToEntityProperty(String databaseValue) {
            Log.e("database", "from db: secondary:" + databaseValue);
            return EffectFactory.createEffectFromDatabaseString(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Effect entityProperty) {
            String s = EffectFactory.toDatabaseString(entityProperty);
            Log.e("database", "to db: secondary:" + s);
            return s;
        }
    }

    /**
     * Same conversion as EffectConverter, logged as third.
     */
    public static class EffectConverter3 implements PropertyConverter<Effect, String> {

        @Override
        public Effect convertToEntityProperty(String databaseValue) {
            Log.e("database", "from db: third:" + databaseValue);
            return EffectFactory.createEffectFromDatabaseString(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Effect entityProperty) {
            String s = EffectFactory.toDatabaseString(entityProperty);
            Log.e("database", "to db: third:" + s);
            return s;
        }
    }


    /**
     * Each concrete device decides its own connection state from the given Context.
     */
    public abstract boolean isConnected(Context c);

    public abstract boolean isConnecting(Context c);


    /**
     * Zone lists are stored as one JSON array whose elements are the JSON objects produced by
     * EffectFactory.toDatabaseString. Reading turns each element back into text and passes it to
     * the factory.
     */
    public static class EffectListConverter implements PropertyConverter<List<Effect>, String> {

        @Override
        public List<Effect> convertToEntityProperty(String databaseValue) {
            Log.e("database", "zone from db:" + databaseValue);
            ArrayList<Effect> list = new ArrayList<Effect>();
            try {
                JSONArray array = new JSONArray(databaseValue);
                for (int i = 0; i < array.length(); i++) {
                    list.add(EffectFactory.createEffectFromDatabaseString(array.get(i).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<Effect> entityProperty) {
            JSONArray jsonArray = new JSONArray();
            for (Effect effect : entityProperty) {
                try {
                    String serializedEffect = EffectFactory.toDatabaseString(effect);
                    // Each serialized effect must be JSON object text; one that is not is logged
                    // and skipped, so the stored array can hold fewer entries than zones.
                    JSONObject jsonObject = new JSONObject(serializedEffect);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String data = jsonArray.toString();
            Log.e("database", "zone to db" + data);
            return data;
        }
    }
}
