/*
 * Writes WeaklyConfig objects into ObjectBox. put reads the three string fields and passes them,
 * each with its property id, to the native collector in one call. It then stores the returned id
 * back on the object. The property ids come from WeaklyConfig_, and the nested factory lets the
 * store create this cursor for a transaction.
 */
package com.sankuai.saas.foundation.storage.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class WeaklyConfigCursor extends Cursor<WeaklyConfig> {
    private static final WeaklyConfig_.WeaklyConfigIdGetter ID_GETTER = WeaklyConfig_.__ID_GETTER;

    private static final int __ID_namespace = WeaklyConfig_.namespace.id;
    private static final int __ID_key = WeaklyConfig_.key.id;
    private static final int __ID_value = WeaklyConfig_.value.id;

    @Override
    public final long getId(WeaklyConfig entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity into the database and assigns the resulting id to it.
     */
    @Override
    public final long put(WeaklyConfig entity) {
        String namespace = entity.namespace;
        // A null field is passed with id 0 instead of its property id, so no value is written for
        // it.
        int __id2 = namespace != null ? __ID_namespace : 0;
        String key = entity.key;
        int __id3 = key != null ? __ID_key : 0;
        String value = entity.value;
        int __id4 = value != null ? __ID_value : 0;

        long __assignedId = collect313311(this.cursor, entity.id, 3, __id2, namespace, __id3, key, __id4, value, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back means a later put of the same object updates its stored entry rather
        // than adding a new one.
        entity.id = __assignedId;
        return __assignedId;
    }

    public WeaklyConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WeaklyConfig_.__INSTANCE, boxStore);
    }

    @Internal
    static final class Factory implements CursorFactory<WeaklyConfig> {

        @Override
        public Cursor<WeaklyConfig> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WeaklyConfigCursor(tx, cursor, boxStore);
        }
    }
}
