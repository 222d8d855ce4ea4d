/*
 * Describes the WeaklyConfig entity to ObjectBox: its names, entity id, class, the four properties
 * with their ids, the id property, the cursor factory and the getter that reads an object's id.
 * The static fields hold this data, and each interface method returns one of them. The Property
 * constants can also be used to build queries.
 */
package com.sankuai.saas.foundation.storage.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WeaklyConfig". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WeaklyConfig_ implements EntityInfo<WeaklyConfig> {

    // @formatter:off
    public static final String __DB_NAME = "WeaklyConfig";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "WeaklyConfig";

    public static final Class<WeaklyConfig> __ENTITY_CLASS = WeaklyConfig.class;

    public static final CursorFactory<WeaklyConfig> __CURSOR_FACTORY = new WeaklyConfigCursor.Factory();

    public static final WeaklyConfig_ __INSTANCE = new WeaklyConfig_();

    /**
     * Arguments are ordinal, property id, type and name; for id they also carry the flag marking
     * it as the id property and its database name.
     */
    public static final Property<WeaklyConfig> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * namespace has property id 4 but ordinal 1, so ids don't follow declaration order;
     * WeaklyConfigCursor reads ids through these constants rather than by position.
     */
    public static final Property<WeaklyConfig> namespace = new Property<>(__INSTANCE, 1, 4, String.class, "namespace");

    public static final Property<WeaklyConfig> key = new Property<>(__INSTANCE, 2, 2, String.class, "key");

    public static final Property<WeaklyConfig> value = new Property<>(__INSTANCE, 3, 3, String.class, "value");

    /**
     * Kept in declaration order, matching each property's ordinal.
     */
    @SuppressWarnings("unchecked")
    public static final Property<WeaklyConfig>[] __ALL_PROPERTIES = new Property[]{
            id,
            namespace,
            key,
            value
    };

    public static final Property<WeaklyConfig> __ID_PROPERTY = id;
    // @formatter:on

    @Internal

    static final WeaklyConfigIdGetter __ID_GETTER = new WeaklyConfigIdGetter();

    @Override
    public Property<WeaklyConfig>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<WeaklyConfig> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<WeaklyConfig> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<WeaklyConfig> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public IdGetter<WeaklyConfig> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field directly, without reflection.
     */
    @Internal
    static final class WeaklyConfigIdGetter implements IdGetter<WeaklyConfig> {
        @Override
        public long getId(WeaklyConfig entity) {
            return entity.id;
        }
    }

}
