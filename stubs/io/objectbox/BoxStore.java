// Stand-in for ObjectBox (io.objectbox): a named object store in its own directory; keeps each entity's rows in memory and saves them all to a file there on each committed write transaction.
package io.objectbox;

import android.util.Log;

import io.objectbox.exception.DbException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes run one at a time and see their own changes; reads see the last committed state. A
 * transaction is bound to its thread, and calls made inside it join it.
 */
public class BoxStore implements Closeable {

    private static final String TAG = "ObjectBox";
    /**
     * The data.bin name and the layout that save writes are this stub's own. ObjectBox itself
     * keeps a store in native database files (data.mdb) in the directory, so neither can read the
     * other's data.
     */
    private static final String DATA_FILE = "data.bin";
    private static final int FILE_MAGIC = 0x4F425853;
    private static final int FILE_FORMAT = 1;

    private static final byte TYPE_STRING = 1;
    private static final byte TYPE_LONG = 2;
    private static final byte TYPE_INT = 3;
    private static final byte TYPE_BOOLEAN = 4;
    private static final byte TYPE_FLOAT = 5;
    private static final byte TYPE_DOUBLE = 6;
    private static final byte TYPE_BYTES = 7;

    /** Directories of the stores open in this process; one store per directory. */
    private static final Set<String> OPEN_DIRECTORIES = new HashSet<>();

    private final String name;
    private final File directory;
    private final String directoryKey;
    private final Map<Class<?>, EntityInfo<?>> entityInfos;
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final ThreadLocal<Transaction> activeTx = new ThreadLocal<>();
    private final int maxReaders;
    private final Semaphore readers;
    private final int queryAttempts;
    private final TxCallback<?> failedReadTxAttemptCallback;
    private final int debugFlags;

    private volatile Map<String, Transaction.Table> committed;
    private volatile boolean closed;

    BoxStore(String name, File directory, Map<Class<?>, EntityInfo<?>> entityInfos, int maxReaders,
             int queryAttempts, TxCallback<?> failedReadTxAttemptCallback, int debugFlags) {
        this.name = name;
        this.directory = directory;
        this.entityInfos = entityInfos;
        this.maxReaders = maxReaders;
        this.readers = new Semaphore(maxReaders);
        this.queryAttempts = Math.max(1, queryAttempts);
        this.failedReadTxAttemptCallback = failedReadTxAttemptCallback;
        this.debugFlags = debugFlags;
        try {
            directoryKey = directory.getCanonicalPath();
        } catch (IOException e) {
            throw new DbException("bad store directory " + directory, e);
        }
        synchronized (OPEN_DIRECTORIES) {
            if (!OPEN_DIRECTORIES.add(directoryKey)) {
                throw new DbException("a store is already open in " + directoryKey);
            }
        }
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new DbException("could not create the store directory " + directory);
            }
            committed = load(new File(directory, DATA_FILE));
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    public <T> Box<T> boxFor(Class<T> entityClass) {
        @SuppressWarnings("unchecked")
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            @SuppressWarnings("unchecked")
            EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not an entity of store " + name);
            }
            boxes.putIfAbsent(entityClass, new Box<>(this, info));
            box = (Box<T>) boxes.get(entityClass);
        }
        return box;
    }

    /**
     * Runs {@code runnable} in a write transaction and commits (saves) it if it returns normally;
     * if it throws, nothing it wrote is kept. Inside a running write transaction, it joins that.
     */
    public void runInTx(final Runnable runnable) {
        inWriteTx(new TxWork<Void>() {
            @Override
            public Void run(Transaction tx) {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * This stand-in has no ObjectBrowser (the store's web view for debugging).
     *
     * @throws DbException always
     */
    public String startObjectBrowser(int port) {
        throw new DbException("ObjectBrowser is not available for store " + name + " (port " + port + ")");
    }

    /**
     * Closes the store after a running write transaction, if any, ends. Its data stays in its
     * directory; a store built there again reads it back.
     */
    @Override
    public void close() {
        writeLock.lock();
        try {
            if (!closed) {
                closed = true;
                release();
            }
        } finally {
            writeLock.unlock();
        }
    }

    private void release() {
        synchronized (OPEN_DIRECTORIES) {
            OPEN_DIRECTORIES.remove(directoryKey);
        }
    }

    interface TxWork<R> {
        R run(Transaction tx);
    }

    <R> R inWriteTx(TxWork<R> work) {
        Transaction current = activeTx.get();
        if (current != null) {
            if (current.isReadOnly()) {
                throw new IllegalStateException("a write transaction cannot run inside a read transaction");
            }
            return work.run(current);
        }
        writeLock.lock();
        try {
            checkOpen();
            Transaction tx = new Transaction(this, committed, false);
            activeTx.set(tx);
            try {
                R result = work.run(tx);
                if (tx.hasChanges()) {
                    Map<String, Transaction.Table> next = tx.result();
                    save(next);
                    committed = next;
                }
                if ((debugFlags & 2) != 0) {
                    Log.d(TAG, "store " + name + ": write transaction committed");
                }
                return result;
            } finally {
                activeTx.remove();
                tx.close();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Runs {@code work} in a read transaction, or in the thread's running transaction. When all
     * readers are busy, the attempt is reported to the failed-read callback and tried again, up
     * to the builder's query attempts.
     */
    <R> R inReadTx(TxWork<R> work) {
        Transaction current = activeTx.get();
        if (current != null) {
            return work.run(current);
        }
        DbException failure = null;
        for (int attempt = 1; attempt <= queryAttempts; attempt++) {
            checkOpen();
            if (!readers.tryAcquire()) {
                // When the attempts run out, this stub throws a plain DbException, where ObjectBox
                // throws its subclass DbMaxReadersExceededException. Code that catches that
                // subclass will not see this failure.
                failure = new DbException("all " + maxReaders + " readers of store " + name + " are busy");
                if (failedReadTxAttemptCallback != null) {
                    failedReadTxAttemptCallback.txFinished(null, failure);
                }
                pause(attempt);
                continue;
            }
            Transaction tx = new Transaction(this, committed, true);
            activeTx.set(tx);
            try {
                if ((debugFlags & 1) != 0) {
                    Log.d(TAG, "store " + name + ": read transaction");
                }
                return work.run(tx);
            } finally {
                activeTx.remove();
                tx.close();
                readers.release();
            }
        }
        throw failure;
    }

    private static void pause(int attempt) {
        try {
            Thread.sleep(10L * attempt);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("store " + name + " is closed");
        }
    }

    private Map<String, Transaction.Table> load(File file) {
        Map<String, Transaction.Table> tables = new HashMap<>();
        if (!file.exists()) {
            return tables;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (in.readInt() != FILE_MAGIC || in.readInt() != FILE_FORMAT) {
                throw new DbException("not a store file: " + file);
            }
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                String entityName = in.readUTF();
                long lastId = in.readLong();
                int rowCount = in.readInt();
                TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
                for (int r = 0; r < rowCount; r++) {
                    long id = in.readLong();
                    int valueCount = in.readInt();
                    Map<Integer, Object> values = new HashMap<>();
                    for (int v = 0; v < valueCount; v++) {
                        int propertyId = in.readInt();
                        values.put(propertyId, readValue(in));
                    }
                    rows.put(id, Collections.unmodifiableMap(values));
                }
                tables.put(entityName, new Transaction.Table(lastId, rows));
            }
        } catch (IOException e) {
            throw new DbException("could not read store file " + file, e);
        }
        return tables;
    }

    /**
     * Writes all tables to a new file, then puts it in place of the old one.
     */
    private void save(Map<String, Transaction.Table> tables) {
        File file = new File(directory, DATA_FILE);
        File temp = new File(directory, DATA_FILE + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeInt(FILE_MAGIC);
            out.writeInt(FILE_FORMAT);
            out.writeInt(tables.size());
            for (Map.Entry<String, Transaction.Table> table : tables.entrySet()) {
                out.writeUTF(table.getKey());
                out.writeLong(table.getValue().lastId);
                out.writeInt(table.getValue().rows.size());
                for (Map.Entry<Long, Map<Integer, Object>> row : table.getValue().rows.entrySet()) {
                    out.writeLong(row.getKey());
                    out.writeInt(row.getValue().size());
                    for (Map.Entry<Integer, Object> value : row.getValue().entrySet()) {
                        out.writeInt(value.getKey());
                        writeValue(out, value.getValue());
                    }
                }
            }
        } catch (IOException e) {
            throw new DbException("could not write store file " + temp, e);
        }
        if (!temp.renameTo(file)) {
            throw new DbException("could not replace store file " + file);
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof String) {
            out.writeByte(TYPE_STRING);
            byte[] bytes = ((String) value).getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (value instanceof Long) {
            out.writeByte(TYPE_LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Integer) {
            out.writeByte(TYPE_INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Boolean) {
            out.writeByte(TYPE_BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Float) {
            out.writeByte(TYPE_FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(TYPE_DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof byte[]) {
            out.writeByte(TYPE_BYTES);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else {
            throw new DbException("cannot store a value of " + value.getClass());
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case TYPE_STRING: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new String(bytes, "UTF-8");
            }
            case TYPE_LONG:
                return in.readLong();
            case TYPE_INT:
                return in.readInt();
            case TYPE_BOOLEAN:
                return in.readBoolean();
            case TYPE_FLOAT:
                return in.readFloat();
            case TYPE_DOUBLE:
                return in.readDouble();
            case TYPE_BYTES: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            default:
                throw new DbException("unknown value type " + type + " in store file");
        }
    }
}
