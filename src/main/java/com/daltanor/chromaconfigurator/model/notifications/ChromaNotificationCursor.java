/*
 * Writes ChromaNotification objects into the ObjectBox store. The factory builds one cursor per
 * transaction. put flattens every field into a single native collect call, keyed by the property
 * ids from ChromaNotification_, then copies the assigned id back onto the entity.
 */
package com.daltanor.chromaconfigurator.model.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class ChromaNotificationCursor extends Cursor<ChromaNotification> {
	private static final ChromaNotification_.ChromaNotificationIdGetter ID_GETTER = ChromaNotification_.__ID_GETTER;

	/**
	 * Copies of the property ids declared in ChromaNotification_; they must stay in step with that
	 * class.
	 */
	private final static int __ID_name = ChromaNotification_.name.id;
	private final static int __ID_color = ChromaNotification_.color.id;
	private final static int __ID_flashCount = ChromaNotification_.flashCount.id;
	private final static int __ID_type = ChromaNotification_.type.id;
	private final static int __ID_packageName = ChromaNotification_.packageName.id;
	private final static int __ID_createdAt = ChromaNotification_.createdAt.id;
	private final static int __ID_on = ChromaNotification_.on.id;
	private final static int __ID_speed = ChromaNotification_.speed.id;


	public ChromaNotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, ChromaNotification_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(ChromaNotification entity) {
		return ID_GETTER.getId(entity);
	}

	/**
	* Puts an object into its box.
	*
	* @return The ID of the object within its box.
	*/
	@Override
	public long put(ChromaNotification entity) {
		Long id = entity.id;
		// A property id of 0 tells the collector to skip that slot, which is how null strings,
		// dates and Booleans are left out instead of written.
		int __id1 = entity.name != null ? __ID_name : 0;
		int __id4 = entity.packageName != null ? __ID_packageName : 0;
		Date createdAt = entity.createdAt;
		int __id6 = createdAt != null ? __ID_createdAt : 0;
		Boolean on = entity.on;
		int __id7 = on != null ? __ID_on : 0;
		// An id of 0 asks the store to assign a new one. The Date is stored as epoch milliseconds
		// and the Boolean as 1 or 0. The 0/null pairs fill unused slots.
		long __assignedId = collect313311(cursor, id != null ? id : 0, 3,
				__id1, entity.name,
				__id4, entity.packageName, 0, null, 0, null,
				__id6, __id6 != 0 ? createdAt.getTime() : 0, __ID_color, entity.color, __ID_flashCount, entity.flashCount,
				__ID_type, entity.type, __id7, __id7 != 0 ? on ? 1 : 0 : 0, 0, 0, 0, 0,
				__ID_speed, entity.speed);
		// With the id written back, a later put of the same object updates its row instead of
		// inserting another.
		entity.id = __assignedId;
		return __assignedId;
	}
	static final class Factory implements CursorFactory<ChromaNotification> {
		@Override
		public Cursor<ChromaNotification> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new ChromaNotificationCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}
}
