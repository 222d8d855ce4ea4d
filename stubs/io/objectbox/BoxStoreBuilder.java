// Stand-in for ObjectBox (io.objectbox): configures and opens a BoxStore (model, entities, name, directory under the app's files dir, readers, read attempts, debug logging).
package io.objectbox;

import android.content.Context;

import io.objectbox.exception.DbException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class BoxStoreBuilder {

    public static final String DEFAULT_NAME = "objectbox";

    private final byte[] model;
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new LinkedHashMap<>();
    private String name = DEFAULT_NAME;
    private File baseDirectory = new File(DEFAULT_NAME);
    private int maxReaders = 126;
    private int queryAttempts = 1;
    private TxCallback<?> failedReadTxAttemptCallback;
    private int debugFlags;

    /**
     * @param model the bytes of {@link ModelBuilder#build()}
     */
    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("model must not be null");
        }
        this.model = model;
    }

    /**
     * Registers an entity of the model (its generated X_ class's instance).
     */
    public void entity(EntityInfo<?> entityInfo) {
        entityInfos.put(entityInfo.getEntityClass(), entityInfo);
    }

    /**
     * The store's name, also its directory's name; "objectbox" if not given.
     */
    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Puts the store's directory under the app's files dir: files/objectbox/NAME.
     */
    public BoxStoreBuilder androidContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        baseDirectory = new File(context.getFilesDir(), DEFAULT_NAME);
        return this;
    }

    /**
     * The most read transactions that may run at once.
     */
    public BoxStoreBuilder maxReaders(int maxReaders) {
        this.maxReaders = maxReaders;
        return this;
    }

    /**
     * How often a read (query, get, count) is tried when no reader is free.
     */
    public BoxStoreBuilder queryAttempts(int queryAttempts) {
        this.queryAttempts = queryAttempts;
        return this;
    }

    /**
     * Told of each read attempt that failed, with the error.
     */
    public BoxStoreBuilder failedReadTxAttemptCallback(TxCallback<?> failedReadTxAttemptCallback) {
        this.failedReadTxAttemptCallback = failedReadTxAttemptCallback;
        return this;
    }

    /**
     * Logs transactions: 1 the read ones, 2 the committed write ones.
     */
    public BoxStoreBuilder debugFlags(int debugFlags) {
        this.debugFlags = debugFlags;
        return this;
    }

    /**
     * Would log the resolving of relations; the models of this stand-in have none, so there is
     * nothing to log.
     */
    public BoxStoreBuilder debugRelations() {
        return this;
    }

    /**
     * Checks each registered entity against the model (each property present with the same id
     * and type) and opens the store, reading back what it holds.
     *
     * @throws DbException if they do not agree, or a store is already open in the directory
     */
    public BoxStore build() {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("the store needs a name");
        }
        Map<String, Map<String, int[]>> modelEntities = ModelBuilder.decode(model);
        for (EntityInfo<?> info : entityInfos.values()) {
            Map<String, int[]> modelProperties = modelEntities.get(info.getDbName());
            if (modelProperties == null) {
                throw new DbException("entity " + info.getDbName() + " is not in the model");
            }
            for (Property<?> property : info.getAllProperties()) {
                int[] idAndType = modelProperties.get(property.dbName);
                if (idAndType == null || idAndType[0] != property.id) {
                    throw new DbException("property " + info.getDbName() + "." + property.name
                            + " (id " + property.id + ") does not match the model");
                }
                int expectedType = typeCode(property.type);
                if (expectedType != 0 && idAndType[1] != expectedType) {
                    throw new DbException("property " + info.getDbName() + "." + property.name
                            + " has model type " + idAndType[1] + ", not " + expectedType);
                }
            }
        }
        return new BoxStore(name, new File(baseDirectory, name), new LinkedHashMap<>(entityInfos), maxReaders,
                queryAttempts, failedReadTxAttemptCallback, debugFlags);
    }

    /**
     * The model's type code for a Java type (see ModelBuilder), 0 for types it does not name.
     */
    private static int typeCode(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return 1;
        } else if (type == int.class || type == Integer.class) {
            return 5;
        } else if (type == long.class || type == Long.class) {
            return 6;
        } else if (type == String.class) {
            return 9;
        }
        return 0;
    }
}
