/*
 * Stores string key-value pairs in one JSON file that several processes can share. Every call
 * reads the whole file, changes the map and rewrites it. synchronized(this) guards against other
 * threads, and an exclusive lock on a separate .lock file guards against other processes. Typed
 * values are saved as strings and parsed back by the typed getters. A write keeps the previous
 * file as a .bak copy until the new one is written, and the next read restores any copy still
 * present.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.meituan.banma.base.common.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class JsonFileSharePreferences implements ISharePreferences {

    /**
     * PREFS_DIR holds the data and backup files and LOCK_DIR the per-name lock files; both are
     * resolved through Context.getDir.
     */
    private final static String PREFS_DIR = "shared_prefs", LOCK_DIR = "file_locks", TAG = "JsonFileSharePreferences";
    private String              name;
    /**
     * Channel on the lock file; it stays null if the file cannot be opened, and then every
     * operation runs without the cross-process lock.
     */
    private FileChannel         lockChannel;
    private File                backupFile, dataFile;

    public JsonFileSharePreferences(Context context, String name) {
        this.name = name;
        this.dataFile =
            new File(context.getDir(PREFS_DIR, Context.MODE_PRIVATE), name);
        this.backupFile =
            new File(context.getDir(PREFS_DIR, Context.MODE_PRIVATE), name + ".bak");

        initLockFile(context, name);
    }

    /**
     * Blocks until this process holds an exclusive lock on the whole lock file. File locks belong
     * to the whole process and do not coordinate its threads, which is why the public methods also
     * synchronize on this. Returns null when there is no channel or locking fails, and callers
     * then continue unlocked.
     */
    private FileLock acquireLock() {
        if (lockChannel != null) {
            try {
                return lockChannel.lock();
            } catch (IOException e) {
                LogUtils.logError(TAG,
                    "acquire file clock error:" + e.toString());
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the stored string, or the default as a string when the file or key is missing or
     * reading throws. For example, getInt("k", 5) with no "k" gets "5" and parses it to 5; a null
     * default yields null.
     */
    private String getValue(String key, Object defaultValue) {
        String ret = null;
        FileLock lock = acquireLock();
        try {
            Map<String, String> map = readMap(key);
            if (map == null || !map.containsKey(key)) {
                logDebug(key, "not found target key");
                ret = defaultValue == null ? null : String.valueOf(defaultValue);
            } else {
                ret = map.get(key);
            }
        } catch (Exception e) {
            logDebug(key, "getValue error: " + e.toString());
            ret = defaultValue == null ? null : String.valueOf(defaultValue);
        } finally {
            releaseLock(lock);
        }

        return ret;
    }

    /**
     * The lock file serves only as a lock target under file_locks, named after the store, e.g.
     * "testm.lock".
     */
    private void initLockFile(Context context, String name) {
        File file = new File(
            context.getDir(LOCK_DIR, Context.MODE_PRIVATE), name + ".lock");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.logError(TAG,
                    "create lock file error:" + e.toString());
            }
        }

        try {
            lockChannel = new FileOutputStream(file).getChannel();
        } catch (FileNotFoundException e) {
            LogUtils.logError(TAG,
                "create lock file error:" + e.toString());
        }
    }

    /**
     * The key argument is used only in log lines. Returns null for a missing file or blank
     * content, and also after a caught JSON or IO error; a file that fails to parse is reset to an
     * empty object.
     */
    private Map<String, String> readMap(String key) {
        InputStream inputStream = null;
        try {
            // a leftover backup means the last write did not finish, so restore it
            if (backupFile.exists()) {
                dataFile.delete();
                logDebug(key, "backupFile exists, rename succeed ?"
                    + backupFile.renameTo(dataFile));
            }

            if (!dataFile.exists()) {
                logDebug(key, "file not exists");
                return null;
            }

            // Both directions use the platform default charset: new String(bytes) here and
            // getBytes in writeMap.
            inputStream = new FileInputStream(dataFile);
            byte[] bytes = new byte[(int) dataFile.length()];
            inputStream.read(bytes);
            String json = new String(bytes);

            if (!TextUtils.isEmpty(json.trim())) {
                Map<String, String> map = new HashMap<>();
                // A top-level value that is not an object throws IllegalStateException, which is
                // not caught here and reaches the callers' catch blocks.
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
                for (Iterator<Map.Entry<String, JsonElement>> iter = entries.iterator(); iter
                    .hasNext();) {
                    Map.Entry<String, JsonElement> entry = iter.next();
                    // Each value is kept in its string form, e.g. JSON 5 and "5" both read back as
                    // "5".
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
                return map;
            } else {
                logDebug(key, "file content is empty");
            }
        } catch (JsonParseException e) {
            logDebug(key, "loadFromFile json error: " + e.toString());
            // An empty map is written as "{}", so later reads parse instead of failing again.
            writeMap(key, new HashMap<String, String>());
        } catch (IOException e) {
            logDebug(key, "loadFromFile io error: " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logThrowable(TAG, e);
                }
            }
        }

        return null;
    }

    /**
     * Log lines read name-key-message, e.g. "testm-mKey-file not exists"; empty parts leave only
     * the dashes.
     */
    private void logDebug(String key, String subLog) {
        LogUtils.logDebug(TAG, (TextUtils.isEmpty(name) ? "" : name)
            + "-" + (TextUtils.isEmpty(key) ? "" : key) + "-" + subLog);
    }

    /**
     * Read-modify-write of the whole file under the lock. A null map from readMap (no file, blank
     * content or a caught error) starts a new one, so the written file then holds only this key.
     */
    private void putValue(String key, Object value) {
        FileLock lock = acquireLock();

        try {
            Map<String, String> map = readMap(key);
            if (map == null) {
                map = new HashMap<>();
            }
            // Values are stored via String.valueOf, e.g. true becomes "true" and 1.5f becomes
            // "1.5".
            map.put(key, value == null ? null : String.valueOf(value));
            writeMap(key, map);
        } catch (Exception e) {
            logDebug(key, "put value error: " + e.toString());
        } finally {
            releaseLock(lock);
        }
    }

    private void releaseLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LogUtils.logError(TAG,
                    "release file clock error:" + e.toString());
            }
        }
    }

    /**
     * Serializes the full map, turning null or empty values into JSON null; the key is used only
     * for logging.
     */
    private void writeMap(String key, Map<String, String> map) {

        JsonObject jsonObject = new JsonObject();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Iterator<Map.Entry<String, String>> iter = entries.iterator(); iter.hasNext();) {
            Map.Entry<String, String> entry = iter.next();

            String value = entry.getValue();
            JsonElement valueEl = TextUtils.isEmpty(value) ? JsonNull.INSTANCE : new JsonPrimitive(entry.getValue());
            jsonObject.add(entry.getKey(), valueEl);
        }

        byte[] bytes = new Gson().toJson(jsonObject).getBytes();

        FileOutputStream outputStream = null;
        try {
            // the old content stays as backup until the new content is written
            if (dataFile.exists()) {
                // If the rename fails, the old file is deleted so the new content takes its place,
                // and this write has no backup.
                if (!dataFile.renameTo(backupFile)) {
                    dataFile.delete();
                }
            }
            dataFile.createNewFile();
            outputStream = new FileOutputStream(dataFile);
            outputStream.write(bytes);
            // The backup is removed only after a successful write; if writing throws, it remains
            // and the next readMap restores it.
            backupFile.delete();
        } catch (IOException e) {
            logDebug(key, "writeToFile io error: " + e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.logThrowable(TAG, e);
                }
            }
        }
    }

    /**
     * Returns the map read from the file, or an empty map on any failure; the "" key only shapes
     * the log line.
     */
    public Map<String, String> getAll() {
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = this.readMap("");
                if (map == null) {
                    map = new HashMap<>();
                }
                return map;
            } catch (Exception e) {
                logDebug("","getAll failed: "+e.toString());
            } finally {
                releaseLock(lock);
            }

            return new HashMap<>();
        }
    }

    @Override
    public boolean contains(String key) {
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = this.readMap(key);
                if (map == null) {
                    return false;
                }
                return map.containsKey(key);
            } catch (Exception e) {
                logDebug(key,"contains failed: "+e.toString());
            } finally {
                releaseLock(lock);
            }

            return false;
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a stored non-boolean string
     * yields false rather than the default; a missing key yields the default through its string
     * form.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (this) {
            String v = getValue(key, defaultValue);
            try {
                return Boolean.valueOf(v);
            } catch (NumberFormatException e) {
                logDebug(key,"getBoolean cast failed: "+e.toString());
            }

            return defaultValue;
        }
    }

    /**
     * Stored text that is not a number, e.g. "abc", makes valueOf throw NumberFormatException, and
     * the default is returned.
     */
    @Override
    public float getFloat(String key, float defaultValue) {
        synchronized (this) {
            String v = getValue(key, defaultValue);
            try {
                return Float.valueOf(v);
            } catch (NumberFormatException e) {
                logDebug(key,"getFloat cast failed: "+e.toString());
            }

            return defaultValue;
        }
    }

    /**
     * A value written by putFloat, e.g. "1.5", does not parse as an int, so the default is
     * returned.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        synchronized (this) {
            String v = getValue(key, defaultValue);
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                logDebug(key,"getInt cast failed: "+e.toString());
            }

            return defaultValue;
        }
    }

    /**
     * Text outside the long range or with a decimal point falls back to the default.
     */
    @Override
    public long getLong(String key, long defaultValue) {
        synchronized (this) {
            String v = getValue(key, defaultValue);
            try {
                return Long.valueOf(v);
            } catch (NumberFormatException e) {
                logDebug(key,"getLong cast failed: "+e.toString());
            }

            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        synchronized (this) {
            return getValue(key, defaultValue);
        }
    }

    /**
     * Every put method goes through putValue, so each call rewrites the whole file.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public void putFloat(String key, float value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public void putInt(String key, int value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public void putLong(String key, long value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    /**
     * The file is rewritten only when the key is present, so removing a missing key leaves it
     * untouched.
     */
    @Override
    public void remove(String key) {
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = this.readMap(key);
                if (map != null && map.containsKey(key)) {
                    map.remove(key);
                    this.writeMap(key, map);
                }
            } catch (Exception e) {
                logDebug(key,"remove failed: "+e.toString());
            } finally {
                releaseLock(lock);
            }
        }
    }
}
