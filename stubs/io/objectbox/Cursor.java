// Stand-in for ObjectBox (io.objectbox): the base of the generated XCursor classes; its static collect calls gather an object's values by property id and store the row in the cursor's write transaction.
package io.objectbox;

import io.objectbox.exception.DbException;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A generated cursor's put passes each value with its property id (0 skips the slot, so a null
 * string is left unset) to one or more collect calls on the cursor's handle: the first call has
 * {@link #PUT_FLAG_FIRST}, the last {@link #PUT_FLAG_COMPLETE} and the object's id (0 for a new
 * object); the last returns the id the object is stored under.
 */
public abstract class Cursor<T> implements Closeable {

    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final Transaction tx;
    /** This cursor's handle, passed to the collect calls. */
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStore;

    private final Map<Integer, Property<T>> propertiesById = new HashMap<>();
    private Map<Integer, Object> pending;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
        for (Property<T> property : entityInfo.getAllProperties()) {
            if (!property.isId) {
                propertiesById.put(property.id, property);
            }
        }
        OPEN.put(cursor, this);
    }

    static long nextHandle() {
        return HANDLES.incrementAndGet();
    }

    public abstract long getId(T entity);

    /**
     * Stores the object and sets its id field to the id it is stored under.
     *
     * @return that id
     */
    public abstract long put(T entity);

    /**
     * Three string, one byte array, three long, three int, one float and one double value, each
     * after its property id.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes4, byte[] valueBytes4,
                                        int idLong5, long valueLong5, int idLong6, long valueLong6,
                                        int idLong7, long valueLong7, int idInt8, int valueInt8,
                                        int idInt9, int valueInt9, int idInt10, int valueInt10,
                                        int idFloat11, float valueFloat11, int idDouble12, double valueDouble12) {
        return cursorFor(cursor).collect(keyIfComplete, flags,
                new int[]{idStr1, idStr2, idStr3, idBytes4, idLong5, idLong6, idLong7, idInt8, idInt9, idInt10,
                        idFloat11, idDouble12},
                new Object[]{valueStr1, valueStr2, valueStr3, valueBytes4, valueLong5, valueLong6, valueLong7,
                        valueInt8, valueInt9, valueInt10, valueFloat11, valueDouble12});
    }

    /**
     * Four string values, each after its property id.
     */
    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return cursorFor(cursor).collect(keyIfComplete, flags,
                new int[]{idStr1, idStr2, idStr3, idStr4},
                new Object[]{valueStr1, valueStr2, valueStr3, valueStr4});
    }

    private static Cursor<?> cursorFor(long handle) {
        Cursor<?> cursor = OPEN.get(handle);
        if (cursor == null) {
            throw new IllegalStateException("cursor " + handle + " is closed");
        }
        return cursor;
    }

    private long collect(long key, int flags, int[] ids, Object[] values) {
        if ((flags & PUT_FLAG_FIRST) != 0 || pending == null) {
            pending = new HashMap<>();
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                continue;
            }
            Property<T> property = propertiesById.get(ids[i]);
            if (property == null) {
                throw new DbException(entityInfo.getEntityName() + " has no property with id " + ids[i]);
            }
            pending.put(ids[i], convert(property.type, values[i]));
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        Map<Integer, Object> row = pending;
        pending = null;
        return tx.write(entityInfo.getDbName()).put(key, row);
    }

    /**
     * A collected or stored value as the property's Java type: numbers narrow or widen, booleans
     * come as 1 or 0.
     */
    static Object convert(Class<?> type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            return ((Number) value).longValue() != 0;
        }
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }

    @Override
    public void close() {
        OPEN.remove(cursor);
        pending = null;
    }
}
