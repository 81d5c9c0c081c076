/*
 * Builds the ObjectBox schema for four stored entities and hands it to a BoxStoreBuilder.
 * builder() calls getModel(), which creates a ModelBuilder, records the highest entity, index and
 * relation ids, then runs one buildEntity method per entity. Each of those methods declares the
 * entity's id and uid, its last property id, and every property with a name, numeric type code,
 * id, uid and optional flags, then closes with entityDone(). The serialized model bytes go into
 * the BoxStoreBuilder, and the entity info instances are registered on it afterwards. Nothing here
 * keeps state, so each call rebuilds the model from scratch.
 */
package com.daltanor.chromaconfigurator.model.devices;

import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice_;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2_;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice_;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;

public class MyObjectBox {
    /**
     * Returns the builder without calling build(), so the caller can set further store options
     * before opening the store. Each call produces a fresh model and a fresh builder.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each of the four registrations here matches one buildEntity method in getModel, in the
        // same order.
        builder.entity(BluetoothChromaDevice_.__INSTANCE);
        builder.entity(ChromaNotification_.__INSTANCE);
        builder.entity(RazerPhone2_.__INSTANCE);
        builder.entity(UsbChromaDevice_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // This pair names the highest local entity id in use together with its uid. Here that is
        // 5, with the same uid that buildEntityBluetoothChromaDevice gives that entity, while the
        // other entities use 2, 3 and 4. An added entity would need a higher id and a new uid, and
        // this pair would have to change with it.
        modelBuilder.lastEntityId(5, 6370353084839345665L);
        // Zero pairs match the model below, where no property declares an index and no entity
        // declares a relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        // The four calls add entities to the same ModelBuilder one after another. Each call closes
        // its entity with entityDone() before the next call opens another.
        buildEntityBluetoothChromaDevice(modelBuilder);
        buildEntityChromaNotification(modelBuilder);
        buildEntityRazerPhone2(modelBuilder);
        buildEntityUsbChromaDevice(modelBuilder);
        // Serializes the collected model into the byte array that the BoxStoreBuilder constructor
        // takes.
        return modelBuilder.build();
    }

    /**
     * Declares the Bluetooth device entity. It starts with a block of properties that share names
     * and type codes with the other two device entities (id through languageTag). That block is
     * followed by connection details such as service and characteristic UUIDs, MAC address,
     * pairing roles, RSSI and MTU.
     */
    private static void buildEntityBluetoothChromaDevice(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("BluetoothChromaDevice");
        // lastPropertyId repeats the id and uid of sharedData21 (69), the highest property id in
        // this entity. Property ids are not consecutive, so a new property would take an id above
        // 69, and this pair would move with it.
        entityBuilder.id(5, 6370353084839345665L).lastPropertyId(69, 9006576420416483897L);
        entityBuilder.flags(1);
        // Each property call gives the stored name and a numeric type code, then a local id and a
        // uid. The same names reappear in the other device entities with different ids and uids,
        // so each entity's pairs are its own.
        entityBuilder.property("id", 6).id(1, 393891119285899097L).flags(129);
        entityBuilder.property("name", 9).id(2, 1521837533447576689L);
        entityBuilder.property("type", 5).id(3, 1543027627453125968L);
        entityBuilder.property("productId", 5).id(18, 3262255872344506152L);
        entityBuilder.property("editionId", 5).id(40, 786815166527628326L);
        entityBuilder.property("serial", 9).id(30, 2827951151594504707L);
        entityBuilder.property("version", 9).id(31, 3229206469902889042L);
        entityBuilder.property("paddedVersion", 9).id(67, 7032609985687449647L);
        entityBuilder.property("faqurl", 9).id(34, 1166307552669028085L);
        entityBuilder.property("lastClick", 6).id(38, 608095093145335190L);
        entityBuilder.property("addedTime", 6).id(37, 244817804184582734L);
        entityBuilder.property("parisBelow1070", 1).id(68, 7881965405870347740L);
        entityBuilder.property("iconResource", 5).id(41, 6451330676209291613L);
        // flags(2) is set property by property rather than following the type code. Here it
        // appears on some string and boolean properties, such as notificationsSupport and
        // notificationOn, while others of the same codes carry no flags.
        entityBuilder.property("notificationsSupport", 9).id(4, 4707900576780018716L).flags(2);
        entityBuilder.property("rows", 5).id(5, 6241866251006992796L);
        entityBuilder.property("columns", 5).id(6, 8613339873953699832L);
        entityBuilder.property("waveRows", 5).id(7, 3490074741778523730L);
        entityBuilder.property("waveColumns", 5).id(8, 2268149816725585656L);
        entityBuilder.property("glitterBeenConnectedTo", 1).id(65, 8289806579198605963L);
        entityBuilder.property("notificationOn", 1).id(10, 1452366129000537930L).flags(2);
        entityBuilder.property("supportedProperties", 9).id(22, 2348385058475667297L).flags(2);
        entityBuilder.property("profileNames", 9).id(27, 6011285457462859715L).flags(2);
        entityBuilder.property("zones", 9).id(42, 7326048423828092705L).flags(2);
        entityBuilder.property("lastChangedZone", 5).id(43, 6306848907865393478L);
        entityBuilder.property("zoneBrightness", 9).id(55, 8924861661455074327L).flags(2);
        entityBuilder.property("thirdEffect", 9).id(44, 5174507328916761199L).flags(2);
        entityBuilder.property("chromaOn", 1).id(21, 158871909214378706L);
        entityBuilder.property("isControlledBySynapse", 1).id(45, 5215531198341426480L);
        entityBuilder.property("lastConnected", 6).id(23, 4117778141336594822L);
        // sharedData21 is the only property with type code 23 and the only one given a secondary
        // name, lastSharedData. Both names belong to the single property with id 69.
        entityBuilder.property("sharedData21", 23).secondaryName("lastSharedData").id(69, 9006576420416483897L).flags(2);
        entityBuilder.property("languageTag", 9).id(58, 2440956588877280130L);
        entityBuilder.property("ble_version", 5).id(28, 6015167185916016997L);
        entityBuilder.property("serviceUUID", 9).id(13, 3663404450776848761L);
        entityBuilder.property("scanningService", 9).id(32, 6885606944837713200L);
        entityBuilder.property("writeUuid", 9).id(14, 8637559788421773260L);
        entityBuilder.property("readUuid", 9).id(15, 7261471088461369761L);
        entityBuilder.property("notifyUuid", 9).id(47, 4710211630677061079L);
        entityBuilder.property("NOTIFY_DESCRIPTOR", 9).id(16, 5295700794531406426L);
        entityBuilder.property("lastRssi", 5).id(48, 4637146681298036691L);
        entityBuilder.property("isShared2", 1).id(49, 1773542750106646295L).flags(2);
        entityBuilder.property("macAddress", 9).id(17, 6212012446769395791L);
        entityBuilder.property("isPair", 1).id(50, 3459798650442162997L);
        entityBuilder.property("isPrimary", 1).id(51, 1616647743315257875L);
        entityBuilder.property("isLeft", 1).id(52, 4935208266165893729L);
        entityBuilder.property("isStandalone", 1).id(53, 2201727125134046627L);
        entityBuilder.property("systemPairable", 1).id(19, 206282274435519584L);
        entityBuilder.property("disconnectBleWithClassic", 1).id(29, 3438511183614953945L);
        entityBuilder.property("maxMtu", 5).id(35, 8297244199541452085L);
        // Closes this entity so that the ModelBuilder can take the next one.
        entityBuilder.entityDone();
    }

    /**
     * Declares the notification entity, id 2, whose properties do not follow the device block.
     * They are name, color, flashCount, type, packageName, createdAt, on and speed.
     */
    private static void buildEntityChromaNotification(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("ChromaNotification");
        // The last property pair equals the pair for speed (9), the highest id here, even though
        // id is declared last with id 1.
        entityBuilder.id(2, 3844860513614341313L).lastPropertyId(9, 5131773244812106151L);
        entityBuilder.flags(1);
        entityBuilder.property("name", 9).id(2, 8765051942469944387L);
        entityBuilder.property("color", 5).id(3, 699588956827563656L);
        entityBuilder.property("flashCount", 5).id(4, 2318994765541815653L);
        entityBuilder.property("type", 5).id(5, 7624065847831710563L);
        entityBuilder.property("packageName", 9).id(6, 4237757960213271691L);
        entityBuilder.property("createdAt", 10).id(7, 3431409709978853426L);
        entityBuilder.property("on", 1).id(8, 1033156163561412504L).flags(2);
        entityBuilder.property("speed", 8).id(9, 5131773244812106151L);
        // The id property comes last and carries flags 3, unlike the 129 on the device entities'
        // id properties. Declaration order does not follow id order.
        entityBuilder.property("id", 6).id(1, 1018043021655257686L).flags(3);
        entityBuilder.entityDone();
    }

    /**
     * Declares the RazerPhone2 entity with only the shared device block, ending at languageTag,
     * and no connection-specific properties.
     */
    private static void buildEntityRazerPhone2(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("RazerPhone2");
        // 51 matches sharedData21 below, the highest property id in this entity.
        entityBuilder.id(4, 8404985017707184994L).lastPropertyId(51, 8309657459789120047L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5896363134852665801L).flags(129);
        entityBuilder.property("name", 9).id(2, 2850257334571006611L);
        entityBuilder.property("type", 5).id(3, 6915407932944118035L);
        entityBuilder.property("productId", 5).id(21, 7475554358391741477L);
        entityBuilder.property("editionId", 5).id(29, 2828051336629262507L);
        entityBuilder.property("serial", 9).id(22, 1869209404085361845L);
        entityBuilder.property("version", 9).id(23, 6113592628701072682L);
        entityBuilder.property("paddedVersion", 9).id(49, 6044319160927945412L);
        entityBuilder.property("faqurl", 9).id(25, 604444549016364932L);
        entityBuilder.property("lastClick", 6).id(27, 8700565982588271284L);
        entityBuilder.property("addedTime", 6).id(26, 7382606885468314223L);
        entityBuilder.property("parisBelow1070", 1).id(50, 4646310838634656210L);
        entityBuilder.property("iconResource", 5).id(30, 6693097345837575210L);
        entityBuilder.property("notificationsSupport", 9).id(4, 3854245151817334151L).flags(2);
        entityBuilder.property("rows", 5).id(5, 113372692499336857L);
        entityBuilder.property("columns", 5).id(6, 2161729608528482438L);
        entityBuilder.property("waveRows", 5).id(7, 6755946135739733900L);
        entityBuilder.property("waveColumns", 5).id(8, 3011989685787365327L);
        entityBuilder.property("glitterBeenConnectedTo", 1).id(47, 1333325531108929198L);
        entityBuilder.property("notificationOn", 1).id(10, 3977344579445864483L).flags(2);
        entityBuilder.property("supportedProperties", 9).id(15, 6001485239292153549L).flags(2);
        entityBuilder.property("profileNames", 9).id(20, 7937585922593903145L).flags(2);
        entityBuilder.property("zones", 9).id(31, 4072894481871839456L).flags(2);
        entityBuilder.property("lastChangedZone", 5).id(32, 9213289222322506949L);
        entityBuilder.property("zoneBrightness", 9).id(37, 3652524927961338980L).flags(2);
        entityBuilder.property("thirdEffect", 9).id(33, 8389376097193713733L).flags(2);
        entityBuilder.property("chromaOn", 1).id(14, 9142708756101386268L);
        entityBuilder.property("isControlledBySynapse", 1).id(34, 3896774006512637933L);
        entityBuilder.property("lastConnected", 6).id(16, 1998055635908838551L);
        // Uses the same name, type code, secondary name and flags as in the other device entities,
        // but with this entity's own id 51 and uid.
        entityBuilder.property("sharedData21", 23).secondaryName("lastSharedData").id(51, 8309657459789120047L).flags(2);
        entityBuilder.property("languageTag", 9).id(40, 8450582458346628756L);
        entityBuilder.entityDone();
    }

    /**
     * Declares the USB device entity: the shared device block followed by eight USB settings for
     * control transfers and interface claiming.
     */
    private static void buildEntityUsbChromaDevice(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("UsbChromaDevice");
        // 59 with sharedData21's uid is the top property id. The USB fields use the low ids 10 to
        // 17, and rows through waveColumns use 4 to 7, so ids here do not track declaration order.
        entityBuilder.id(3, 8972188979188466354L).lastPropertyId(59, 5876765024142279659L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 3848488852862754088L).flags(129);
        entityBuilder.property("name", 9).id(2, 2311930819680955461L);
        entityBuilder.property("type", 5).id(3, 8334616592552778245L);
        entityBuilder.property("productId", 5).id(29, 2498899119143153743L);
        entityBuilder.property("editionId", 5).id(37, 6589683598387461437L);
        entityBuilder.property("serial", 9).id(30, 8641604287560789815L);
        entityBuilder.property("version", 9).id(31, 4469182966269993683L);
        entityBuilder.property("paddedVersion", 9).id(57, 1413544539588929252L);
        entityBuilder.property("faqurl", 9).id(33, 2361901463591578517L);
        entityBuilder.property("lastClick", 6).id(35, 3865797127087929686L);
        entityBuilder.property("addedTime", 6).id(34, 5088253172227148092L);
        entityBuilder.property("parisBelow1070", 1).id(58, 1283403145944833453L);
        entityBuilder.property("iconResource", 5).id(38, 8326507015368857945L);
        entityBuilder.property("notificationsSupport", 9).id(19, 483804703084180084L).flags(2);
        entityBuilder.property("rows", 5).id(4, 6367166976741640092L);
        entityBuilder.property("columns", 5).id(5, 6022481653299253935L);
        entityBuilder.property("waveRows", 5).id(6, 3845980794400005914L);
        entityBuilder.property("waveColumns", 5).id(7, 899700111795931610L);
        entityBuilder.property("glitterBeenConnectedTo", 1).id(55, 6876883652343647131L);
        entityBuilder.property("notificationOn", 1).id(9, 2551199335119261955L).flags(2);
        entityBuilder.property("supportedProperties", 9).id(23, 5108464020977598588L).flags(2);
        entityBuilder.property("profileNames", 9).id(28, 6211158201445293020L).flags(2);
        entityBuilder.property("zones", 9).id(39, 4148355500567160287L).flags(2);
        entityBuilder.property("lastChangedZone", 5).id(40, 4715958448005091720L);
        entityBuilder.property("zoneBrightness", 9).id(45, 4441197223805036388L).flags(2);
        entityBuilder.property("thirdEffect", 9).id(41, 3343991624658436390L).flags(2);
        entityBuilder.property("chromaOn", 1).id(22, 5573573347635397223L);
        entityBuilder.property("isControlledBySynapse", 1).id(42, 1863895853101640887L);
        entityBuilder.property("lastConnected", 6).id(24, 2858608177999957402L);
        entityBuilder.property("sharedData21", 23).secondaryName("lastSharedData").id(59, 5876765024142279659L).flags(2);
        entityBuilder.property("languageTag", 9).id(48, 6035122770232244414L);
        // The control-transfer settings use type code 5, the same code as rows and columns. Only
        // usbChromaInterfaceForceClaim uses code 1, the code given to isPair and chromaOn
        // elsewhere.
        entityBuilder.property("usbChromaControlTransferRequestType", 5).id(10, 570782041262909160L);
        entityBuilder.property("usbChromaControlTransferRequest", 5).id(11, 3212604658020223163L);
        entityBuilder.property("usbChromaControlTransferValue", 5).id(12, 5884992626671614346L);
        entityBuilder.property("usbChromaControlTransferIndex", 5).id(13, 2226584784376187110L);
        entityBuilder.property("usbChromaInterfaceToClaim", 5).id(14, 1936512768778322676L);
        entityBuilder.property("usbChromaGetControlTransferRequestType", 5).id(15, 7554984732942487912L);
        entityBuilder.property("usbChromaGetControlTransferRequest", 5).id(16, 6991400908719909478L);
        entityBuilder.property("usbChromaInterfaceForceClaim", 1).id(17, 4202934971823628249L);
        entityBuilder.entityDone();
    }
}
