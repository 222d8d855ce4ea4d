/*
 * Key-value storage that passes typed puts and gets straight to an MMKV instance, but keeps
 * serialized objects in separate files. For an object, the store holds only a marker entry
 * "::Object::"+key whose value is a file path named by the MD5 of the key, and the serialized text
 * goes to that file through JsonStorage. Writers, remove and contains refuse keys already in the
 * marker namespace, so a caller's key cannot collide with a marker. getAll and getObject turn
 * markers back into file contents, reading the primary file first and the backup path second.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MMKVStorageOperator implements IKVStorageOperator {

    private final MMKV mmkv;
    /**
     * Joined directly to an MD5 string with no separator added, so the object file path is exactly
     * prefix+hash.
     */
    private final String filePathPrefix;
    private final String backupPathPrefix;
    /**
     * Ten characters long, which is why getAll strips markers with substring(10).
     */
    private static final String OBJECT_PREFIX = "::Object::";

    public MMKVStorageOperator(String mmapID, String cipStoragePersiPath, String cipStorageBackupPath, int mode) {
        filePathPrefix = cipStoragePersiPath;
        backupPathPrefix = cipStorageBackupPath;
        mmkv = MMKV.mmkvWithID(mmapID, mode);
    }

    @Override
    public boolean putInt(String key, int value) {
        // Returns false without touching the store for a key starting with the marker prefix, so a
        // plain key like "::Object::x" can never overwrite the marker of object "x".
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putInt(key, value);
    }

    @Override
    public boolean putLong(String key, long value) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putLong(key, value);
    }

    @Override
    public boolean putString(String key, String value) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putString(key, value);
    }

    @Override
    public boolean putBoolean(String key, boolean aBoolean) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putBoolean(key, aBoolean);
    }

    @Override
    public boolean putStringSet(String key, Set<String> values) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putStringSet(key, values);
    }

    @Override
    public boolean putBytes(String key, byte[] values) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putBytes(key, values);
    }

    @Override
    public boolean putDouble(String key, double value) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putDouble(key, value);
    }

    @Override
    public boolean putFloat(String key, float value) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        return mmkv.putFloat(key, value);
    }

    @Override
    public Map<String, ?> getAll() {
        final HashMap<String, Object> result = new HashMap<>();

        // The callback rewrites result in place, replacing each marker entry with the stored
        // object text under its caller-facing key, e.g. "::Object::user" becomes "user" mapped to
        // loadObject("user").
        mmkv.getAll(result, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (!success) {
                    return;
                }
                Iterator<Map.Entry<String, Object>> iterator = result.entrySet().iterator();
                // Decoded objects are collected separately and merged after the loop, because
                // adding to a HashMap while iterating its entry set would break the iteration.
                Map<String, Object> objects = new HashMap<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    if (key.startsWith(OBJECT_PREFIX)) {
                        String realKey = key.substring(10);
                        objects.put(realKey, loadObject(realKey));
                        // Removal goes through the iterator, the only way to drop an entry from a
                        // HashMap during iteration without breaking the loop.
                        iterator.remove();
                    }
                }
                // If a plain key has the same name as an object's key, the object text overwrites
                // the plain value here.
                result.putAll(objects);
            }
        });

        return result;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mmkv.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    @Override
    public boolean isEmpty() {
        mmkv.clearAll(new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                FileUtil.deletePath(filePathPrefix);
                FileUtil.deletePath(backupPathPrefix);
            }
        });
        return true;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return mmkv.getStringSet(key, defaultValue);
    }

    @Override
    public byte[] getBytes(String key, byte[] defaultValue) {
        // This getBytes overload takes no default, so a null result is mapped to defaultValue
        // here.
        byte[] bytes = mmkv.getBytes(key);
        return bytes != null ? bytes : defaultValue;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return mmkv.getDouble(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return mmkv.getFloat(key, defaultValue);
    }

    @Override
    public void commit() {
        mmkv.sync();
    }

    private boolean isNotObjectKey(String key) {
        return !key.startsWith(OBJECT_PREFIX);
    }

    private String getFilePath(String fileName) {
        return filePathPrefix + fileName;
    }

    private String getBackupFilePath(String md5) {
        return backupPathPrefix + md5;
    }

    // 添加前缀，表示该记录是一个object
    private String toObjectKey(String key) {
        return OBJECT_PREFIX + key;
    }

    @Override
    public <T> boolean putObject(final String key, final T value, final ICIPSerializer<T> serializer) {
        if (!isNotObjectKey(key)) {
            return false;
        }

        // One hash of the key bytes, encoded with the platform default charset, names both the
        // primary file and the backup file.
        final String MD5 = CIPUtil.md5(key.getBytes());
        final String filePath = getFilePath(MD5);
        final String backupPath = getBackupFilePath(MD5);
        // Array slots let the anonymous callback store results that the method reads after
        // putString returns; both slots start false.
        final boolean[] results = new boolean[2];

        // The marker's value is the file path. Only after the marker write succeeds is the object
        // serialized and written, and any backup at the same hash is deleted so loadObject cannot
        // later fall back to an older copy.
        results[0] = mmkv.putString(toObjectKey(key), filePath, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    results[1] = JsonStorage.write(CIPStorageContext.appContext, filePath, serializer.serializeAsString(value));
                    if (!TextUtils.equals(filePath, backupPath)) {
                        FileUtil.deleteFile(new File(backupPath));
                    }
                }
            }
        });
        // True only when both the marker write and the file write reported success; results[1]
        // stays false whenever the callback did not write the file.
        return results[0] && results[1];
    }

    /**
     * Recomputes the path from the key hash instead of reading the marker value; if no primary
     * file exists it reads the backup path, and the result can be null, which getObject checks.
     */
    private String loadObject(String key) {
        final String MD5 = CIPUtil.md5(key.getBytes());
        String filePath = getFilePath(MD5);
        if (new File(filePath).exists()) {
            return JsonStorage.read(CIPStorageContext.appContext, filePath);
        }
        return JsonStorage.read(CIPStorageContext.appContext, getBackupFilePath(MD5));
    }


    @Override
    public boolean remove(final String key) {
        if (!isNotObjectKey(key)) {
            return false;
        }

        final String objectKey = toObjectKey(key);

        // Deletes the plain entry and the marker in one call, since the key may have been stored
        // either way, then deletes both files for the key's hash.
        mmkv.removeValuesForKeys(new String[]{key, objectKey}, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    final String MD5 = CIPUtil.md5(key.getBytes());
                    FileUtil.deletePath(getFilePath(MD5));
                    FileUtil.deletePath(getBackupFilePath(MD5));
                }
            }
        });
        // Returns true whatever the removal outcome.
        return true;
    }

    @Override
    public void clearAll() {
        mmkv.clearAll();
    }

    @Override
    public boolean contains(String key) {
        if (!isNotObjectKey(key)) {
            return false;
        }
        // A key counts as present if it was stored either as a plain value or as an object.
        return mmkv.containsKey(key) || mmkv.containsKey(toObjectKey(key));
    }

    @Override
    public void unload() {
        mmkv.clearMemoryCache(null);
    }

    @Override
    public void close() {
        mmkv.close();
    }

    @Override
    public long size() {
        return mmkv.totalSize();
    }

    @Override
    public <T> T getObject(final String key, final ICIPSerializer<T> serializer, T defaultT) {
        // The flag is read once so that the unlock at the end matches the lock here, even if the
        // global setting changes during the read.
        final boolean enabledByDefault = CIPStorageContext.enabledByDefault;
        final SparseArray<T> results = new SparseArray<>(1);
        if (enabledByDefault) {
            mmkv.lock();
        }
        mmkv.beginRead();
        // The marker lookup only confirms the read through its callback; the object text comes
        // from loadObject. If the marker read succeeds but no text is found, an "err_object"
        // indicator is reported for this key.
        mmkv.getString(toObjectKey(key), null, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    String json = loadObject(key);
                    if (json != null) {
                        results.put(0, serializer.deserializeFromString(json));
                    } else {
                        CIPStorageContext.reportIndicatorForPath("err_object", filePathPrefix, key, 0L);
                    }
                }
            }
        });
        mmkv.endRead();
        if (enabledByDefault) {
            mmkv.unlock();
        }
        // Slot 0 is filled only when deserialization ran, so every other path returns defaultT.
        return results.get(0, defaultT);
    }

}
