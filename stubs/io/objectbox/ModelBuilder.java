// Stand-in for ObjectBox (io.objectbox): builds the store model (entities, properties, their ids and uids) that the generated MyObjectBox classes hand to BoxStoreBuilder.
package io.objectbox;

import io.objectbox.exception.DbException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the model and encodes it with {@link #build()}. Property types are the model's codes:
 * 1 boolean, 5 int, 6 long, 9 String.
 */
public class ModelBuilder {

    private static final int FORMAT = 1;

    private final List<EntityBuilder> entities = new ArrayList<>();
    private int lastEntityId;
    private long lastEntityUid;
    private int lastIndexId;
    private long lastIndexUid;
    private int lastRelationId;
    private long lastRelationUid;

    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        lastEntityUid = uid;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIndexId = id;
        lastIndexUid = uid;
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastRelationId = id;
        lastRelationUid = uid;
        return this;
    }

    public EntityBuilder entity(String name) {
        EntityBuilder entity = new EntityBuilder(name);
        entities.add(entity);
        return entity;
    }

    /**
     * Checks the model's ids and encodes it. An id above the last id, or the last id with another
     * uid, means the model was edited by hand: that fails here.
     */
    public byte[] build() {
        for (EntityBuilder entity : entities) {
            if (!entity.done) {
                throw new DbException("model: entity " + entity.name + " was not finished with entityDone()");
            }
            checkId("entity " + entity.name, entity.id, entity.uid, lastEntityId, lastEntityUid);
            for (PropertyBuilder property : entity.properties) {
                checkId("property " + entity.name + "." + property.name, property.id, property.uid,
                        entity.lastPropertyId, entity.lastPropertyUid);
            }
        }
        // This stub writes the model with DataOutputStream in a layout of its own, which only its
        // decode reads back, unlike ObjectBox, whose ModelBuilder builds the model as a
        // FlatBuffers buffer for the native store.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(FORMAT);
            out.writeInt(lastEntityId);
            out.writeLong(lastEntityUid);
            out.writeInt(lastIndexId);
            out.writeLong(lastIndexUid);
            out.writeInt(lastRelationId);
            out.writeLong(lastRelationUid);
            out.writeInt(entities.size());
            for (EntityBuilder entity : entities) {
                out.writeUTF(entity.name);
                out.writeInt(entity.id);
                out.writeLong(entity.uid);
                out.writeInt(entity.flags);
                out.writeInt(entity.lastPropertyId);
                out.writeLong(entity.lastPropertyUid);
                out.writeInt(entity.properties.size());
                for (PropertyBuilder property : entity.properties) {
                    out.writeUTF(property.name);
                    out.writeInt(property.type);
                    out.writeInt(property.id);
                    out.writeLong(property.uid);
                    out.writeInt(property.flags);
                }
            }
        } catch (IOException e) {
            throw new DbException("model: could not encode", e);
        }
        return bytes.toByteArray();
    }

    private static void checkId(String what, int id, long uid, int lastId, long lastUid) {
        if (id <= 0 || id > lastId) {
            throw new DbException("model: " + what + " has id " + id + ", above the last id " + lastId);
        }
        if (id == lastId && uid != lastUid) {
            throw new DbException("model: " + what + " has the last id " + id + " but uid " + uid
                    + " instead of " + lastUid);
        }
    }

    /**
     * Decodes {@link #build()}'s bytes: entity name -> property name -> {model id, type code}.
     */
    static Map<String, Map<String, int[]>> decode(byte[] model) {
        Map<String, Map<String, int[]>> entities = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(model))) {
            int format = in.readInt();
            if (format != FORMAT) {
                throw new DbException("model: unknown format " + format);
            }
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            int entityCount = in.readInt();
            for (int e = 0; e < entityCount; e++) {
                String name = in.readUTF();
                in.readInt();
                in.readLong();
                in.readInt();
                in.readInt();
                in.readLong();
                int propertyCount = in.readInt();
                Map<String, int[]> properties = new LinkedHashMap<>();
                for (int p = 0; p < propertyCount; p++) {
                    String propertyName = in.readUTF();
                    int type = in.readInt();
                    int id = in.readInt();
                    in.readLong();
                    in.readInt();
                    properties.put(propertyName, new int[]{id, type});
                }
                entities.put(name, properties);
            }
        } catch (IOException e) {
            throw new DbException("model: could not decode", e);
        }
        return entities;
    }

    public class EntityBuilder {
        private final String name;
        private final List<PropertyBuilder> properties = new ArrayList<>();
        private int id;
        private long uid;
        private int flags;
        private int lastPropertyId;
        private long lastPropertyUid;
        private boolean done;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            lastPropertyId = id;
            lastPropertyUid = uid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name, type);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            done = true;
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        private final String name;
        private final int type;
        private int id;
        private long uid;
        private int flags;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
