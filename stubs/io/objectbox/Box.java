// Stand-in for ObjectBox (io.objectbox): one entity's objects in a BoxStore: put, read back, count, remove and query them.
package io.objectbox;

import androidx.annotation.Nullable;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryCondition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Objects are read back by creating them with their no-argument constructor and setting the
 * fields that the entity's properties name.
 */
public class Box<T> {

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final String entityName;
    private volatile Constructor<T> constructor;
    private final Map<String, Field> fields = new HashMap<>();

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
        this.entityName = entityInfo.getDbName();
    }

    /**
     * Stores the object: a new one (id 0) gets the next id, which is set on it; one with an id
     * replaces the stored one.
     *
     * @return the object's id
     */
    public long put(final T entity) {
        return store.inWriteTx(new BoxStore.TxWork<Long>() {
            @Override
            public Long run(Transaction tx) {
                Cursor<T> cursor = openCursor(tx);
                try {
                    return cursor.put(entity);
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Stores all the objects in one transaction.
     */
    public void put(@Nullable final Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.inWriteTx(new BoxStore.TxWork<Void>() {
            @Override
            public Void run(Transaction tx) {
                Cursor<T> cursor = openCursor(tx);
                try {
                    for (T entity : entities) {
                        cursor.put(entity);
                    }
                } finally {
                    cursor.close();
                }
                return null;
            }
        });
    }

    /**
     * @return all stored objects, by id
     */
    public List<T> getAll() {
        return internalFind(null);
    }

    public long count() {
        return internalCount(null);
    }

    /**
     * Removes the given objects (by their ids) in one transaction.
     */
    public void remove(@Nullable Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (T entity : entities) {
            ids.add(entityInfo.getIdGetter().getId(entity));
        }
        removeByIds(ids);
    }

    /**
     * Removes the objects with the given ids in one transaction; ids not stored are skipped.
     */
    public void removeByIds(@Nullable final Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        store.inWriteTx(new BoxStore.TxWork<Void>() {
            @Override
            public Void run(Transaction tx) {
                Transaction.Table table = tx.write(entityName);
                for (Long id : ids) {
                    table.rows.remove(id);
                }
                return null;
            }
        });
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, null);
    }

    /**
     * @return a query builder that starts from the given condition
     */
    public QueryBuilder<T> query(QueryCondition<T> queryCondition) {
        return new QueryBuilder<>(this, queryCondition);
    }

    /**
     * Releases what the calling thread holds of this box between transactions. This stand-in
     * opens a transaction for each call and keeps nothing per thread, so nothing is left to free.
     */
    public void closeThreadResources() {
    }

    /**
     * @return the stored objects that match (all if {@code condition} is null), by id
     */
    @Internal
    public List<T> internalFind(@Nullable final QueryCondition<T> condition) {
        return store.inReadTx(new BoxStore.TxWork<List<T>>() {
            @Override
            public List<T> run(Transaction tx) {
                List<T> found = new ArrayList<>();
                for (Map.Entry<Long, Map<Integer, Object>> row : tx.read(entityName).rows.entrySet()) {
                    if (condition == null || condition.matches(row.getKey(), row.getValue())) {
                        found.add(read(row.getKey(), row.getValue()));
                    }
                }
                return found;
            }
        });
    }

    @Internal
    public long internalCount(@Nullable final QueryCondition<T> condition) {
        return store.inReadTx(new BoxStore.TxWork<Long>() {
            @Override
            public Long run(Transaction tx) {
                long count = 0;
                for (Map.Entry<Long, Map<Integer, Object>> row : tx.read(entityName).rows.entrySet()) {
                    if (condition == null || condition.matches(row.getKey(), row.getValue())) {
                        count++;
                    }
                }
                return count;
            }
        });
    }

    /**
     * Removes the stored objects that match in one transaction.
     *
     * @return how many were removed
     */
    @Internal
    public long internalRemove(@Nullable final QueryCondition<T> condition) {
        return store.inWriteTx(new BoxStore.TxWork<Long>() {
            @Override
            public Long run(Transaction tx) {
                if (tx.read(entityName).rows.isEmpty()) {
                    return 0L;
                }
                long removed = 0;
                Iterator<Map.Entry<Long, Map<Integer, Object>>> rows = tx.write(entityName).rows.entrySet().iterator();
                while (rows.hasNext()) {
                    Map.Entry<Long, Map<Integer, Object>> row = rows.next();
                    if (condition == null || condition.matches(row.getKey(), row.getValue())) {
                        rows.remove();
                        removed++;
                    }
                }
                return removed;
            }
        });
    }

    private Cursor<T> openCursor(Transaction tx) {
        return entityInfo.getCursorFactory().createCursor(tx, Cursor.nextHandle(), store);
    }

    private T read(long id, Map<Integer, Object> values) {
        try {
            T entity = constructor().newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = property.isId ? (Object) id : values.get(property.id);
                if (value != null) {
                    field(property).set(entity, Cursor.convert(property.type, value));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException("could not read back " + entityInfo.getEntityName() + " " + id, e);
        }
    }

    private Constructor<T> constructor() throws NoSuchMethodException {
        if (constructor == null) {
            Constructor<T> noArgs = entityInfo.getEntityClass().getDeclaredConstructor();
            noArgs.setAccessible(true);
            constructor = noArgs;
        }
        return constructor;
    }

    private Field field(Property<T> property) throws NoSuchFieldException {
        synchronized (fields) {
            Field field = fields.get(property.name);
            if (field == null) {
                field = findField(entityInfo.getEntityClass(), property.name);
                field.setAccessible(true);
                fields.put(property.name, field);
            }
            return field;
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
