/*
 * Describes the ChromaNotification entity to ObjectBox: its names, entity id, one Property per
 * field, the id property, the id getter and the cursor factory. The store reads these through the
 * EntityInfo methods, and queries use the static Property fields. ChromaNotificationCursor copies
 * its property ids from here, so these ids must match the stored model.
 */
package com.daltanor.chromaconfigurator.model.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "ChromaNotification". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ChromaNotification_ implements EntityInfo<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> {
    public static final String __DB_NAME = "ChromaNotification";
    /**
     * getEntityId returns the same literal instead of this constant, so both must change together.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "ChromaNotification";
    public static final Class<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> __ENTITY_CLASS = ChromaNotification.class;
    public static final CursorFactory<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> __CURSOR_FACTORY = new ChromaNotificationCursor.Factory();
    static final ChromaNotificationIdGetter __ID_GETTER = new ChromaNotificationIdGetter();
    /**
     * Declared before the Property fields because each Property takes __INSTANCE and static fields
     * initialize in textual order; placed below them, it would still be null when they are built.
     */
    public final static com.daltanor.chromaconfigurator.model.notifications.ChromaNotification_ __INSTANCE = new com.daltanor.chromaconfigurator.model.notifications.ChromaNotification_();

    /**
     * Arguments are the owning entity, the property's position (0 to 8, the order of
     * __ALL_PROPERTIES), its model id, its Java type and its name; for example color sits at
     * position 1 with model id 3.
     */
    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> name = new Property<>(__INSTANCE, 0, 2, String.class, "name");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> color = new Property<>(__INSTANCE, 1, 3, int.class, "color");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> flashCount = new Property<>(__INSTANCE, 2, 4, int.class, "flashCount");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> type = new Property<>(__INSTANCE, 3, 5, int.class, "type");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> packageName = new Property<>(__INSTANCE, 4, 6, String.class, "packageName");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> createdAt = new Property<>(__INSTANCE, 5, 7, Date.class, "createdAt");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> on = new Property<>(__INSTANCE, 6, 8, Boolean.class, "on");

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> speed = new Property<>(__INSTANCE, 7, 9, double.class, "speed");

    /**
     * The id property has model id 1, and its true flag marks it as the primary key, even though
     * it comes last in position order.
     */
    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> id = new Property<>(__INSTANCE, 8, 1, Long.class, "id", true, "id");

    @SuppressWarnings("unchecked")
    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification>[] __ALL_PROPERTIES = new Property[]{
    name,
    color,
    flashCount,
    type,
    packageName,
    createdAt,
    on,
    speed,
    id
    };

    public final static Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> __ID_PROPERTY = id;

    @Override
    public Class<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // Returns a literal rather than __ENTITY_NAME, so a rename has to update both.
        return "ChromaNotification";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getDbName() {
        return "ChromaNotification";
    }

    @Override
    public Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class ChromaNotificationIdGetter implements IdGetter<com.daltanor.chromaconfigurator.model.notifications.ChromaNotification> {
        @Override
        public long getId(ChromaNotification object) {
            Long id = object.id;
            // A null id means the object has never been put; it is reported as 0, the same value
            // the cursor passes to request a new id.
            return id != null ? id : 0;
        }
    }

}
