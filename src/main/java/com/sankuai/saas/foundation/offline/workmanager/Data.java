// The work engine's key/value payload (worker input and output), stored as a serialized map blob.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {

    /**
     * Shared empty payload. fromByteArray and Worker.Result hand out this one instance when there
     * is nothing to carry.
     */
    public static final Data EMPTY = new Data.Builder().build();

    private final Map<String, Object> mValues;

    /**
     * Copies the given map, so later changes to a builder or caller map do not reach this Data.
     * With no setter, the content stays fixed after construction.
     */
    Data(Map<String, ?> values) {
        mValues = new HashMap<>(values);
    }

    @Nullable
    public String getString(@NonNull String key) {
        // Returns null for a missing key, for a key stored with a null value and for a value of
        // any non-String type.
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    @NonNull
    public Map<String, Object> getKeyValueMap() {
        // A read-only view of the internal map; put calls on it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(mValues);
    }

    public int size() {
        return mValues.size();
    }

    /**
     * Layout: the entry count as an int, then for each entry its key via writeUTF and its value
     * via writeObject. fromByteArray reads the same order back, so both methods must change
     * together.
     */
    @NonNull
    public static byte[] toByteArray(@NonNull Data data) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
            objectOut.writeInt(data.size());
            for (Map.Entry<String, Object> entry : data.mValues.entrySet()) {
                // A null key makes writeUTF throw NullPointerException. A key over 65535 encoded
                // bytes fails with an IOException, which surfaces as the IllegalStateException
                // below.
                objectOut.writeUTF(entry.getKey());
                // Each value must be Serializable; otherwise writeObject throws an IOException,
                // reported as IllegalStateException.
                objectOut.writeObject(entry.getValue());
            }
            objectOut.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Data could not be serialized", e);
        }
    }

    @NonNull
    public static Data fromByteArray(@Nullable byte[] bytes) {
        // Null or zero-length input is not an error and yields the shared EMPTY.
        if (bytes == null || bytes.length == 0) {
            return EMPTY;
        }
        Map<String, Object> map = new HashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // Reads exactly the stored count of pairs. A truncated blob fails with an
                // IOException, which is rethrown as IllegalStateException.
                map.put(in.readUTF(), in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Data could not be deserialized", e);
        }
        return new Data(map);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash depend only on the stored pairs, so two Data built from the same
        // entries are equal.
        return this == o || (o instanceof Data && mValues.equals(((Data) o).mValues));
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    public static final class Builder {

        private final Map<String, Object> mValues = new HashMap<>();

        /**
         * A null value is kept as an entry, so the key counts in size() and equals() even though
         * getString returns null for it.
         */
        @NonNull
        public Builder putString(@NonNull String key, @Nullable String value) {
            mValues.put(key, value);
            return this;
        }

        @NonNull
        public Builder putAll(@NonNull Data data) {
            // For a key that is already present, the later put overwrites the earlier value.
            mValues.putAll(data.mValues);
            return this;
        }

        @NonNull
        public Builder putAll(@NonNull Map<String, Object> values) {
            mValues.putAll(values);
            return this;
        }

        @NonNull
        public Data build() {
            // The constructor copies the map, so the builder can keep being used without changing
            // any Data already built.
            return new Data(mValues);
        }
    }
}
