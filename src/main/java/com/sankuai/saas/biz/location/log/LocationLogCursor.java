/*
 * An ObjectBox cursor that writes LocationLog objects into the store. put flattens an entity's
 * fields into native collect calls keyed by the property ids from LocationLog_. The nested Factory
 * lets the store create a cursor bound to a given transaction.
 */
package com.sankuai.saas.biz.location.log;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * A cursor
 *
 * @see Cursor
 */
public final class LocationLogCursor extends Cursor<LocationLog> {
    /**
     * Property ids are copied from LocationLog_ once, so put does not look them up on each write.
     */
    private static final LocationLog_.LocationLogIdGetter idGetter = LocationLog_.__ID_GETTER;
    private final static int __ID_riderAccountId = LocationLog_.riderAccountId.id;
    private final static int __ID_logType = LocationLog_.logType.id;
    private final static int __ID_exceptionType = LocationLog_.exceptionType.id;
    private final static int __ID_latitude = LocationLog_.latitude.id;
    private final static int __ID_longitude = LocationLog_.longitude.id;
    private final static int __ID_accuracy = LocationLog_.accuracy.id;
    private final static int __ID_speed = LocationLog_.speed.id;
    private final static int __ID_bearing = LocationLog_.bearing.id;
    private final static int __ID_locationIsUsed = LocationLog_.locationIsUsed.id;
    private final static int __ID_uuid = LocationLog_.uuid.id;
    private final static int __ID_phoneOS = LocationLog_.phoneOS.id;
    private final static int __ID_manufacturer = LocationLog_.manufacturer.id;
    private final static int __ID_utime = LocationLog_.utime.id;

    public LocationLogCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocationLog_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LocationLog entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(LocationLog entity) {
        // Each null string is paired with id 0 instead of its property id, so no value is written
        // for it. Exception rows, whose location fields are null, take this path.
        int __id2 = entity.latitude != null ? __ID_latitude : 0;
        int __id3 = entity.longitude != null ? __ID_longitude : 0;
        int __id4 = entity.accuracy != null ? __ID_accuracy : 0;
        int __id5 = entity.speed != null ? __ID_speed : 0;

        // The eight strings go out in two batches of four. A single call then carries the id and
        // the scalar fields, in this order within one put.
        collect400000(cursor, 0, 1, __id2, entity.latitude, __id3, entity.longitude, __id4, entity.accuracy, __id5, entity.speed);

        int __id6 = entity.bearing != null ? __ID_bearing : 0;
        int __id7 = entity.uuid != null ? __ID_uuid : 0;
        int __id8 = entity.phoneOS != null ? __ID_phoneOS : 0;
        int __id9 = entity.manufacturer != null ? __ID_manufacturer : 0;

        collect400000(cursor, 0, 0, __id6, entity.bearing, __id7, entity.uuid, __id8, entity.phoneOS, __id9, entity.manufacturer);

        // No property fills the first slot of collect313311, so it gets id 0 and null, like the
        // other unused string slots.
        int __id10 = 0;

        // The boolean is sent as 1 or 0 and the unused numeric slots are zero-filled. The call
        // returns the stored id, which is newly assigned when entity.id is 0.
        long entityId = collect313311(cursor, entity.id, 2,
                __id10, null, 0, null, 0, null, 0, null,
                __ID_riderAccountId, entity.riderAccountId,
                __ID_utime, entity.utime,
                __ID_logType, entity.logType,
                __ID_exceptionType, entity.exceptionType,
                __ID_locationIsUsed, entity.locationIsUsed ? 1 : 0,
                0, 0, 0, 0.0F, 0, 0.0);
        // Storing the id back on the object lets LocationLogManager.removeLogs later delete
        // exactly this row.
        entity.id = entityId;
        return entityId;
    }

    @Internal
    static final class Factory implements CursorFactory<LocationLog> {
        @Override
        public Cursor<LocationLog> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocationLogCursor(tx, cursor, boxStore);
        }
    }
}
