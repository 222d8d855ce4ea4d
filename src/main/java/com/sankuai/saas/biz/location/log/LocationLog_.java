/*
 * Describes the LocationLog entity to ObjectBox: its name and entity id, one Property per field,
 * the id getter and the cursor factory. LocationLogCursor reads its property ids from here, and
 * MyObjectBox registers __INSTANCE with the store builder. The property ids 1 to 14 here are the
 * same ones MyObjectBox declares in its model.
 */
package com.sankuai.saas.biz.location.log;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LocationLog".
 */
public final class LocationLog_ implements EntityInfo<LocationLog> {

    public static final String ENTITY_NAME = "LocationLog";

    /**
     * Matches the entity id 1 given to entityBuilder.id in MyObjectBox.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __DB_NAME = "LocationLog";

    public static final Class<LocationLog> __ENTITY_CLASS = LocationLog.class;

    /**
     * Returned by getCursorFactory, so the store can create a LocationLogCursor for each
     * transaction.
     */
    public static final io.objectbox.internal.CursorFactory<LocationLog> __CURSOR_FACTORY = new LocationLogCursor.Factory();

    @Internal
    static final LocationLogIdGetter __ID_GETTER = new LocationLogIdGetter();


    /**
     * The Property fields below pass __INSTANCE to their constructors. Static fields initialize in
     * textual order, so moving this line below them would hand them null.
     */
    public static final LocationLog_ __INSTANCE = new LocationLog_();

    /**
     * The second argument is an ordinal counting from 0, and the third is the property id counting
     * from 1, which LocationLogCursor sends to the store. id is also marked as the id property,
     * with database name "id".
     */
    public static final Property<LocationLog> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<LocationLog> riderAccountId =
            new Property<>(__INSTANCE, 1, 2, long.class, "riderAccountId");

    public static final Property<LocationLog> logType =
            new Property<>(__INSTANCE, 2, 3, int.class, "logType");

    public static final Property<LocationLog> exceptionType =
            new Property<>(__INSTANCE, 3, 4, int.class, "exceptionType");

    public static final Property<LocationLog> latitude =
            new Property<>(__INSTANCE, 4, 5, String.class, "latitude");

    public static final Property<LocationLog> longitude =
            new Property<>(__INSTANCE, 5, 6, String.class, "longitude");

    public static final Property<LocationLog> accuracy =
            new Property<>(__INSTANCE, 6, 7, String.class, "accuracy");

    public static final Property<LocationLog> speed =
            new Property<>(__INSTANCE, 7, 8, String.class, "speed");

    public static final Property<LocationLog> bearing =
            new Property<>(__INSTANCE, 8, 9, String.class, "bearing");

    public static final Property<LocationLog> locationIsUsed =
            new Property<>(__INSTANCE, 9, 10, boolean.class, "locationIsUsed");

    public static final Property<LocationLog> uuid =
            new Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public static final Property<LocationLog> phoneOS =
            new Property<>(__INSTANCE, 11, 12, String.class, "phoneOS");

    public static final Property<LocationLog> manufacturer =
            new Property<>(__INSTANCE, 12, 13, String.class, "manufacturer");

    public static final Property<LocationLog> utime =
            new Property<>(__INSTANCE, 13, 14, long.class, "utime");

    /**
     * Listed in ordinal order, so allProperties[i] is the property with ordinal i.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LocationLog>[] allProperties = new Property[]{
            id,
            riderAccountId,
            logType,
            exceptionType,
            latitude,
            longitude,
            accuracy,
            speed,
            bearing,
            locationIsUsed,
            uuid,
            phoneOS,
            manufacturer,
            utime
    };

    public static final Property<LocationLog> idProperty = id;

    @Override
    public Property<LocationLog>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<LocationLog> getIdProperty() {
        return idProperty;
    }

    @Override
    public io.objectbox.internal.CursorFactory<LocationLog> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<LocationLog> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<LocationLog> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    static final class LocationLogIdGetter implements IdGetter<LocationLog> {
        @Override
        public long getId(LocationLog object) {
            return object.id;
        }
    }

}
