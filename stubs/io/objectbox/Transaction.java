// Stand-in for ObjectBox (io.objectbox): a read or write transaction on a BoxStore's entity rows; writes go to copies that the store publishes and saves on commit.
package io.objectbox;

import io.objectbox.exception.DbException;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Transaction implements Closeable {

    /**
     * One entity's rows: id -> stored values by property id. A row's map is never changed once
     * stored; a put stores a new map.
     */
    static final class Table {
        long lastId;
        final TreeMap<Long, Map<Integer, Object>> rows;

        Table() {
            this(0, new TreeMap<Long, Map<Integer, Object>>());
        }

        Table(long lastId, TreeMap<Long, Map<Integer, Object>> rows) {
            this.lastId = lastId;
            this.rows = rows;
        }

        Table copy() {
            return new Table(lastId, new TreeMap<>(rows));
        }

        /**
         * @param key the object's id, or 0 for a new object, which gets the next id
         * @return the id the row is stored under
         */
        long put(long key, Map<Integer, Object> values) {
            long id = key != 0 ? key : lastId + 1;
            if (id > lastId) {
                lastId = id;
            }
            rows.put(id, Collections.unmodifiableMap(new HashMap<>(values)));
            return id;
        }
    }

    private static final Table EMPTY = new Table();

    private final BoxStore store;
    private final boolean readOnly;
    /** The committed tables as they were when this transaction began; never changed. */
    private final Map<String, Table> base;
    /** Copies of the tables this write transaction changed. */
    private final Map<String, Table> written = new HashMap<>();
    private volatile boolean closed;

    Transaction(BoxStore store, Map<String, Table> base, boolean readOnly) {
        this.store = store;
        this.base = base;
        this.readOnly = readOnly;
    }

    BoxStore getStore() {
        return store;
    }

    boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The entity's rows as this transaction sees them (its own writes included). Read only.
     */
    Table read(String entityName) {
        checkOpen();
        Table table = written.get(entityName);
        if (table == null) {
            table = base.get(entityName);
        }
        return table != null ? table : EMPTY;
    }

    /**
     * The entity's rows for changing; the first call copies the committed table.
     */
    Table write(String entityName) {
        checkOpen();
        if (readOnly) {
            throw new DbException("cannot write in a read transaction");
        }
        Table table = written.get(entityName);
        if (table == null) {
            Table committed = base.get(entityName);
            table = committed != null ? committed.copy() : new Table();
            written.put(entityName, table);
        }
        return table;
    }

    boolean hasChanges() {
        return !written.isEmpty();
    }

    /**
     * The tables as they are after this transaction: the committed ones with this one's copies.
     */
    Map<String, Table> result() {
        Map<String, Table> tables = new HashMap<>(base);
        tables.putAll(written);
        return tables;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("the transaction is closed");
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
