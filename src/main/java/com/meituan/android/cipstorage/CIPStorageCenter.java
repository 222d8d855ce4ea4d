package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used for saving or getting various types of data, grouped by channel and configuration domain.
 */
public class CIPStorageCenter {

    /* inner */
    private static final String PREF_KEY_VERSION = "::cips-c-ver";
    private static final String PREF_KEY_CACHE_LIMIT = "::cips-c-cl";
    private static final String PREF_KEY_STORAGE_LIMIT = "::cips-c-sl";

    /* public */
    public static final int MODE_PRIVATE = 0x01;
    public static final int MODE_MULTI_PROCESS = 0x02;

    @Deprecated
    public static final String DIR_MUSIC = "Music";
    @Deprecated
    public static final String DIR_PICTURES = "Pictures";
    @Deprecated
    public static final String DIR_MOVIES = "Movies";
    @Deprecated
    public static final String DIR_DOCUMENTS = "Documents";
    @Deprecated
    public static final String DIR_OTHERS = "Others";

    private SPStorage mSpStorage;

    private final String channel;
    private final int mode;
    /**
     * Holds one operator per configuration domain. Entries are added and removed only under this
     * map's lock in getICIPStorageOperator.
     */
    private final Map<CIPStorageConfig, ICIPStorageOperator> storageOperatorMap = new HashMap<>(4);

    CIPStorageCenter(String channel, int mode) {
        this.channel = channel;
        // Any mode other than MODE_PRIVATE or MODE_MULTI_PROCESS falls back to MODE_MULTI_PROCESS.
        // For example, 0 or 3 becomes 0x02.
        this.mode = MODE_PRIVATE == mode || MODE_MULTI_PROCESS == mode ? mode : MODE_MULTI_PROCESS;
        // The SharedPreferences-backed fallback is created only if the storage context was not
        // initialized when this instance was built. Every "else" branch below uses mSpStorage and
        // depends on this.
        if (!CIPStorageContext.initialized) {
            mSpStorage = new SPStorage(channel);
        }
    }

    /**
     * Enable or disable error monitoring
     *
     * @param enable      Whether to enable error monitoring
     */
    public static void enableErrorMonitoring(boolean enable) {
        CIPStorageContext.setMonitorEnabled(enable);
        // The same flag is also passed to the MMKV layer.
        MMKV.setMonitorEnabled(enable);
    }

    /**
     * Initialize application context for CIPStorage
     * 
     * @param context    context
     */
    @Deprecated
    public static void init(Context context) {
        initWithEnvironment(context, null);
    }

    /**
     * Initialize CIPStorage with a runtime configuration
     *
     * @param context    context
     * @param runtime    runtime configuration
     */
    @Deprecated
    public static void init(Context context, ICIPRuntime runtime) {
        // A null runtime leads to a null environment instead of an empty builder.
        CIPSEnvironment.Builder builder = null;
        if (null != runtime) {
            builder = new CIPSEnvironment.Builder().setRuntime(runtime);
        }
        initWithEnvironment(context, builder == null ? null : builder.build());
    }

    /**
     * Initialize CIPS environment
     *
     * @param context            context
     * @param cipsEnvironment    environment settings, may be null
     */
    public static void initWithEnvironment(Context context, CIPSEnvironment cipsEnvironment) {
        CIPStorageContext.init(context, cipsEnvironment);
    }

    /**
     * Update current user information
     * @param userId User ID
     */
    public static void updateUserId(String userId, Context context) {
        // Initialization runs first so that the user is set on a ready context.
        initWithEnvironment(context, null);
        CIPStorageContext.setCurrentUser(userId);
    }

    /**
     * Can set CIPSEnvironment at any time.
     * @param cipsEnvironment Environment settings
     */
    public static void setCIPSEnvironment(CIPSEnvironment cipsEnvironment) {
        CIPStorageContext.applyEnvironment(cipsEnvironment, false);
    }

    /**
     * Set whether to enable lock when obtaining Object.
     *
     * @param enabledByDefault Whether to enable lock
     */
    public static void enableGetObjectThreadLock(boolean enabledByDefault) {
        // This sets a process-wide flag that affects every channel.
        CIPStorageContext.enabledByDefault = enabledByDefault;
    }

    /**
     * Release recyclable channel fd cache
     */
    public static int releaseRecyclableChannelFd() {
        // Returns the count reported by the descriptor manager's trim.
        return CIPFdManager.getInstance().trimCache();
    }

    /**
     * Delete cache of all storage spaces
     *
     * @param context    context
     */
    public static void removeAllCacheObject(Context context) {
        // Two separate gates apply. A context must be available, and initialization must have
        // completed; otherwise the call does nothing.
        if (!ensureRootPathCache(context)) {
            return;
        }
        if (!CIPStorageContext.initialized) {
            return;
        }
        CIPStorageCenterManager.removeAllCacheObject();
    }

    /**
     * Delete all data in non-persisted form in the storage space
     *
     * @param context    context
     */
    public static void removeAllNonUserData(Context context) {
        if (!ensureRootPathCache(context)) {
            return;
        }
        if (!CIPStorageContext.initialized) {
            return;
        }
        CIPStorageCenterManager.removeAllNonUserData();
    }

    /**
     * Delete all data
     *
     * @param context    context
     */
    public static void removeAllObject(Context context) {
        if (!ensureRootPathCache(context)) {
            return;
        }
        if (!CIPStorageContext.initialized) {
            return;
        }
        CIPStorageCenterManager.removeAllObject();
    }

    /**
     * Delete all data in the storage binning
     *
     * @param context    context
     */
    public static void removeAllStorageObject(Context context) {
        if (!ensureRootPathCache(context)) {
            return;
        }
        if (!CIPStorageContext.initialized) {
            return;
        }
        CIPStorageCenterManager.removeAllStorageObject();
    }

    /**
     * Delete all data in the persisted form in the storage space
     *
     * @param context    context
     */
    public static void removeAllUserData(Context context) {
        if (!ensureRootPathCache(context)) {
            return;
        }
        if (!CIPStorageContext.initialized) {
            return;
        }
        CIPStorageCenterManager.removeAllUserData();
    }

    /**
     * Get a file in the channel's external directory under the default configuration domain
     *
     * @param context    context
     * @param channel    channel name
     * @param name       file name, may be empty to get the directory itself
     */
    public static File requestExternalFilePath(Context context, String channel, String name) {
        return requestFilePathInner(context, channel, name, true, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get a file in the channel's external directory under a configuration domain
     *
     * @param context    context
     * @param channel    channel name
     * @param name       file name, may be empty to get the directory itself
     * @param config     Configuration domain
     */
    public static File requestExternalFilePath(Context context, String channel, String name, CIPStorageConfig config) {
        return requestFilePathInner(context, channel, name, true, config);
    }

    /**
     * Get a file in the channel's directory under the default configuration domain
     *
     * @param context    context
     * @param channel    channel name
     * @param name       file name, may be empty to get the directory itself
     */
    public static File requestFilePath(Context context, String channel, String name) {
        return requestFilePathInner(context, channel, name, false, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get a file in the channel's directory under a configuration domain
     *
     * @param context    context
     * @param channel    channel name
     * @param name       file name, may be empty to get the directory itself
     * @param config     Configuration domain
     */
    public static File requestFilePath(Context context, String channel, String name, CIPStorageConfig config) {
        return requestFilePathInner(context, channel, name, false, config);
    }

    /**
     * Returns null when no context can be obtained, the channel is empty, or config is null. An
     * empty name yields the channel directory itself instead of a file inside it.
     */
    private static File requestFilePathInner(Context context, String channel, String name, boolean external, CIPStorageConfig config) {
        if (!ensureRootPathCache(context)) {
            return null;
        }
        if (!TextUtils.isEmpty(channel) && config != null) {
            return !TextUtils.isEmpty(name)
                    ? new File(CIPUtil.getChannelPath(channel, config, external), name)
                    : new File(CIPUtil.getChannelPath(channel, config, external));
        }
        return null;
    }

    /**
     * Get (and create if missing) a directory under the external public root
     *
     * @param context    context
     * @param parent     parent directory, may be empty
     * @param name       directory name
     */
    @Deprecated
    public static File requestExternalPublicDir(Context context, String parent, String name) {
        if (!ensureRootPathCache(context)) {
            return null;
        }
        File root = CIPUtil.getExternalPublicDir();
        if (root == null) {
            return null;
        }
        // With a non-empty parent the path is root/parent/name; otherwise it is root/name. The
        // result of mkdirs is not checked, so the directory may still be missing on return.
        File dir = new File(root, !TextUtils.isEmpty(parent) ? parent + File.separator + name : name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Scan all storage used in this channel space in detail
     *
     * @param channel    channel name
     * @return usage space
     */
    public static CIPSChannelUsage scanChannelUsage(Context context, String channel) {
        if (!ensureRootPathCache(context)) {
            // Without any context, an empty usage object is returned rather than null.
            return new CIPSChannelUsage();
        }
        // Only the requested channel is scanned. The result is the map entry for that channel,
        // which is null if the scanner returns no entry for it.
        return CIPSScanner.scanUsage(true, channel, false).get(channel);
    }

    /**
     * Scan the storage occupation of all channels
     *
     * @param context       context
     * @param persist       scan option passed to the scanner
     * @return Occupancy space
     */
    public static Map<String, CIPSChannelUsage> scanChannelUsage(Context context, boolean persist) {
        return scanChannelUsage(context, persist, true);
    }

    /**
     * Scan the storage occupation of all channels.
     *
     * @param context       context
     * @param persist       scan option passed to the scanner
     * @param includeXLogs  scan option passed to the scanner
     * @return Occupancy space
     */
    public static Map<String, CIPSChannelUsage> scanChannelUsage(Context context, boolean persist, boolean includeXLogs) {
        if (!ensureRootPathCache(context)) {
            // Without any context, an empty map is returned and no scan runs.
            return Collections.emptyMap();
        }
        return CIPSScanner.scanUsage(persist, null, includeXLogs);
    }

    /**
     * Get a channel object
     *
     * @param context  context
     * @param channel  channel name
     */
    public static CIPStorageCenter instance(Context context, String channel) {
        return instance(context, channel, MODE_MULTI_PROCESS);
    }

    /**
     * Get a channel object
     *
     * @param context    context
     * @param channel    channel name
     * @param mode       MODE_PRIVATE or MODE_MULTI_PROCESS
     */
    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        // A null context is accepted only if an application context was already set. An empty
        // channel is always rejected with code 1.
        if ((context == null && CIPStorageContext.appContext == null) || TextUtils.isEmpty(channel)) {
            throw new CIPRuntimeException((short) 1, "channel: " + channel);
        }
        init(context);
        return CIPStorageCenterManager.obtainStorageCenter(channel, mode);
    }

    /**
     * Get or obtain default CIPStorageCenter
     */
    @Deprecated
    public static CIPStorageCenter getDefaultStorageCenter(Context context) {
        return instance(context, getDefaultStorageCenterName(context), MODE_MULTI_PROCESS);
    }

    /**
     * Default channel name, derived from the package name
     */
    @Deprecated
    public static String getDefaultStorageCenterName(Context context) {
        // Falls back to the application context. It throws only when both are null.
        if (null == context) {
            context = CIPStorageContext.appContext;
        }
        if (null == context) {
            throw new CIPRuntimeException((short) 1, "null context");
        }
        // For example, package "com.example.app" gives the channel
        // "com.example.app_cipstoragecenter".
        return context.getPackageName() + "_cipstoragecenter";
    }

    /**
     * Get a channel object with a fixed version number
     *
     * @param context    context
     * @param channel    channel name
     * @param mode       MODE_PRIVATE or MODE_MULTI_PROCESS
     * @param version    current version
     */
    @Deprecated
    public static CIPStorageCenter instance(Context context, String channel, int mode, int version) {
        return instance(context, channel, mode, version, null);
    }

    /**
     * Get a channel object with a fixed version number and a custom version adaptation module
     *
     * @param context        context
     * @param channel        channel name
     * @param mode           MODE_PRIVATE or MODE_MULTI_PROCESS
     * @param version        current version
     * @param versionAdapter change listener
     */
    public static CIPStorageCenter instance(Context context, String channel, int mode, int version, ICIPVersionAdapter versionAdapter) {
        // Negative versions are rejected so that -1 stays free to mean "no stored version".
        if ((context == null && CIPStorageContext.appContext == null) || TextUtils.isEmpty(channel) || version < 0) {
            throw new CIPRuntimeException((short) 1);
        }
        init(context);
        CIPStorageCenter storageCenter = CIPStorageCenterManager.obtainStorageCenter(channel, mode);
        // Version bookkeeping lives in the STORAGE_ONLY domain of the same channel. This is why
        // getAll strips the internal keys from that domain.
        IKVStorageOperator selfInfoOperator = storageCenter.getSelfInfoICIPStorageOperator();
        //Version number and version number judgment logic
        int verFlag = selfInfoOperator.getInt(PREF_KEY_VERSION, -1);
        // -1 means no version has been stored yet. It cannot clash with a real version, because
        // negative versions are rejected above. On first use the requested version is stored as-is
        // and neither adapter callback fires.
        if (-1 == verFlag) {
            selfInfoOperator.putInt(PREF_KEY_VERSION, version);
            verFlag = version;
        }
        // The adapter is called only when the stored version differs from the requested one. For
        // example, stored 3 and requested 5 calls onUpgrade(3, 5); stored 5 and requested 3 calls
        // onDowngrade(5, 3). The new version is written only after the callback returns. If no
        // adapter is given, a differing stored version is left unchanged.
        if (null != versionAdapter && verFlag != version) {
            if (verFlag < version) {
                versionAdapter.onUpgrade(storageCenter, verFlag, version);
            } else {
                versionAdapter.onDowngrade(storageCenter, verFlag, version);
            }
            selfInfoOperator.putInt(PREF_KEY_VERSION, version);
        }
        return storageCenter;
    }

    /**
     * Get a channel object and set the file directory version and a custom version adapter
     *
     * @param context        context
     * @param channel        channel name
     * @param version        current version
     * @param versionAdapter change listener
     */
    @Deprecated
    public static CIPStorageCenter instance(Context context, String channel, int version, ICIPVersionAdapter versionAdapter) {
        return instance(context, channel, MODE_MULTI_PROCESS, version, versionAdapter);
    }

    private ICIPStorageOperator getSelfInfoICIPStorageOperator() {
        // forRemoveAll is false, so the self-info operator stays cached for later version reads
        // and writes.
        return getICIPStorageOperator(CIPStorageConfig.STORAGE_ONLY, false);
    }

    /**
     * Clear all data of a configuration domain
     *
     * @param  config Configuration domain to clear
     */
    public boolean clearByConfig(CIPStorageConfig config) {
        if (config == null) return false;
        boolean ret;
        if (CIPStorageContext.initialized) {
            // forRemoveAll evicts the cached operator for this domain before clearing it. Later
            // calls then start with a new operator.
            ICIPStorageOperator operator = getICIPStorageOperator(config, true);
            ret = operator.isEmpty();
        } else {
            // Before initialization the single domain is cleared through the fallback store. That
            // path always reports success.
            List<CIPStorageConfig> configs = Arrays.asList(config);
            mSpStorage.clearConfigs(configs);
            ret = true;
        }
        return ret;
    }

    /**
     * Clear memory cache
     *
     */
    public void clearMemoryCache() {
        // Before initialization there is no memory cache to drop, so nothing happens.
        if (CIPStorageContext.initialized) {
            getICIPStorageOperator(CIPStorageConfig.DEFAULT, false).unload();
        }
    }

    /**
     * Clear memory cache
     *
     * @param config  Configuration domain
     */
    public void clearMemoryCache(CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            getICIPStorageOperator(config, false).unload();
        }
    }

    /**
     * Get directory or its subdirectory
     *
     * @param subPath Subdirectory
     * @param create Does it need to be created?
     * @param config Configuration domain
     */
    @Deprecated
    public File directoryPathWithSubDirectory(String subPath, boolean create, CIPStorageConfig config) {
        File directory;
        String channelPath = CIPUtil.getChannelPath(channel, config, true);
        // An empty subPath or a lone separator both resolve to the channel's external root.
        if (TextUtils.isEmpty(subPath) || subPath.equals(File.separator)) {
            directory = new File(channelPath);
        } else {
            directory = new File(channelPath, subPath);
        }
        // The directory is created only when requested. If create is false, the returned File may
        // not exist. If mkdirs fails, null is returned instead of a missing directory.
        if (create && !directory.exists()) {
            //create dir if not exist
            if (!directory.mkdirs()) {
                return null;
            }
        }
        return directory;
    }

    /**
     * Get the directory or subdirectory under the storage space
     *
     * @param subPath Subdirectory
     * @param create  Does it need to be created?
     */
    @Deprecated
    public File directoryPathWithSubDirectory(String subPath, boolean create) {
        return directoryPathWithSubDirectory(subPath, create, CIPStorageConfig.DEFAULT);
    }

    /**
     * Simulates the {@link SharedPreferences#getAll()} interface under the default configuration
     */
    public Map<String, ?> getAll() {
        return getAll(CIPStorageConfig.DEFAULT);
    }

    /**
     * Simulates the {@link SharedPreferences#getAll()} interface under a configuration field
     *
     * @param  config Configuration domain
     */
    public Map<String, ?> getAll(CIPStorageConfig config) {
        if (!CIPStorageContext.initialized) {
            return Collections.emptyMap();
        }
        Map<String, ?> ret = getICIPStorageOperator(config, false).getAll();
        // STORAGE_ONLY also holds the channel's internal version and limit entries under the
        // "::cips-c-" keys. They are removed from the returned map so callers only see their own
        // keys.
        if (config.equals(CIPStorageConfig.STORAGE_ONLY)) {
            ret.remove(PREF_KEY_CACHE_LIMIT);
            ret.remove(PREF_KEY_STORAGE_LIMIT);
            ret.remove(PREF_KEY_VERSION);
        }
        return ret;
    }

    /**
     * Get a boolean value under the default configuration domain
     *
     *
     * @param defaultValue default value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get a boolean value under a configuration field
     *
     *
     * @param defaultValue Default value
     * @param config       Configuration domain
     */
    public boolean getBoolean(String key, boolean defaultValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getBoolean(key, defaultValue);
        } else {
            return mSpStorage.getBoolean(key, defaultValue, config);
        }
    }

    @Deprecated
    public Editor edit() {
        // Each call returns a new editor bound to this channel.
        return new CIPStorageCenterEditor(this);
    }

    /**
     * Read a byte array under the default configuration domain.
     *
     *
     * @param defaultValue Default value
     */
    public byte[] getBytes(String key, byte[] defaultValue) {
        return getBytes(key, defaultValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read a byte array under a configuration domain.
     *
     *
     * @param defaultValue Default value
     * @param config       Configuration domain
     */
    public byte[] getBytes(String key, byte[] defaultValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getBytes(key, defaultValue);
        } else {
            String ret = mSpStorage.getString(key, null, config);
            // Before initialization the value is read as a string and converted to bytes with the
            // default charset. A missing key yields defaultValue.
            return ret != null ? ret.getBytes() : defaultValue;
        }
    }

    /**
     * Get a double value under the default configuration domain.
     *
     *
     * @param defaultValue Default value
     */
    public double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get a double value under a configuration domain
     *
     *
     * @param defaultValue Default value
     * @param config       Configuration domain
     */
    public double getDouble(String key, double defaultValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getDouble(key, defaultValue);
        } else {
            return mSpStorage.getDouble(key, defaultValue, config);
        }
    }

    /**
     * Get a float value under the default configuration domain.
     *
     *
     * @param defaultValue Default value
     */
    public float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read a float value under a configuration domain.
     *
     *
     * @param defaultValue Default value
     * @param config       Configuration domain
     */
    public float getFloat(String key, float defaultValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getFloat(key, defaultValue);
        } else {
            return mSpStorage.getFloat(key, defaultValue, config);
        }
    }

    /**
     * Read an Integer value under the default configuration domain.
     *
     *
     * @param defValue Default value
     */
    public int getInteger(String key, int defValue) {
        return getInteger(key, defValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get an Integer value under a configuration domain.
     *
     *
     * @param defValue Default value
     * @param config   Configuration domain
     */
    public int getInteger(String key, int defValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getInt(key, defValue);
        } else {
            return mSpStorage.getInteger(key, defValue, config);
        }
    }

    /**
     * Read MMKV file size
     */
    public long getKVFileUsedSize() {
        return getKVFileUsedSize(CIPStorageConfig.DEFAULT);
    }

    /**
     * Read MMKV file size, -1 if unavailable
     */
    public long getKVFileUsedSize(CIPStorageConfig config) {
        // -1 marks "not initialized", which is distinct from an empty file size of 0.
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).size();
        }
        return -1;
    }

    /**
     * Read a Long value under the default configuration domain
     *
     *
     * @param defValue Default value
     */
    public long getLong(String key, long defValue) {
        return getLong(key, defValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read a Long value under a configuration domain.
     *
     *
     * @param defValue Default value
     * @param config   Configuration domain
     */
    public long getLong(String key, long defValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getLong(key, defValue);
        } else {
            return mSpStorage.getLong(key, defValue, config);
        }
    }

    /**
     * Read an Object value from the default configuration field.
     *
     * <b>Note that {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     */
    @Deprecated
    public <T> T getObject(String key, ICIPSerializer<T> driver) {
        return getObject(key, driver, CIPStorageConfig.DEFAULT, null);
    }

    /**
     * Read an Object value from the default configuration field.
     *
     * @param defaultValue Default value
     */
    public <T> T getObject(String key, ICIPSerializer<T> driver, T defaultValue) {
        return getObject(key, driver, CIPStorageConfig.DEFAULT, defaultValue);
    }

    /**
     * Read an Object value from a configuration field.
     *
     * <b>Note that {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param config  Configuration domain
     */
    @Deprecated
    public <T> T getObject(String key, ICIPSerializer<T> driver, CIPStorageConfig config) {
        return getObject(key, driver, config, null);
    }

    /**
     * Read an Object value from a configuration field
     *
     * @param config       Configuration domain
     * @param defaultValue Default value
     */
    public <T> T getObject(String key, ICIPSerializer<T> driver, CIPStorageConfig config, T defaultValue) {
        // Before initialization this returns null, not defaultValue. Objects have no fallback
        // storage.
        if (!CIPStorageContext.initialized) {
            return null;
        }
        ICIPStorageOperator operator = getICIPStorageOperator(config, false);
        return operator.getObject(key, driver, defaultValue);
    }

    /**
     * Read an Object value asynchronously from the default configuration domain
     *
     * <b>Note that: {@link ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     */
    @Deprecated
    public <T> void getObjectAsync(String key, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener) {
        getObjectAsync(key, driver, listener, CIPStorageConfig.DEFAULT, null);
    }

    /**
     * Read an Object value asynchronously from the default configuration domain
     *
     * @param defaultValue Default value
     */
    public <T> void getObjectAsync(String key, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener, T defaultValue) {
        getObjectAsync(key, driver, listener, CIPStorageConfig.DEFAULT, defaultValue);
    }

    /**
     * Read an Object value asynchronously from a configuration domain
     *
     * <b>Note that: {@link ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param config  Configuration domain
     */
    @Deprecated
    public <T> void getObjectAsync(String key, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener, CIPStorageConfig config) {
        getObjectAsync(key, driver, listener, config, null);
    }

    /**
     * Read an Object value asynchronously from a configuration field
     *
     * <b>Note that: {@link ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param config       Configuration domain
     */
    public <T> void getObjectAsync(String key, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener, CIPStorageConfig config, T defaultValue) {
        // Before initialization the listener is never called, because there is no fallback for
        // objects.
        if (!CIPStorageContext.initialized) {
            return;
        }
        getICIPStorageOperator(config, false).getAsync(key, driver, listener, defaultValue);
    }

    /**
     * Get the relevant corresponding Parcelable from the default configuration domain
     */
    public <T> T getParcelable(String key, Parcelable.Creator<T> creator) {
        return getParcelable(key, creator, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get the relevant corresponding Parcelable from a configuration field.
     *
     * @param creator Creator
     * @param config  Configuration domain
     */
    public <T> T getParcelable(String key, Parcelable.Creator<T> creator, CIPStorageConfig config) {
        byte[] data;
        if (CIPStorageContext.initialized) {
            data = getICIPStorageOperator(config, false).getBytes(key, null);
        } else {
            // Without initialization the bytes come back from a string stored by
            // setParcelable/setBytes. That string is converted with the platform default charset.
            String ret = mSpStorage.getString(key, null, config);
            data = ret == null ? null : ret.getBytes();
        }
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the read position at the end of the data. It must be reset to 0 before
        // the creator reads, or the creator reads nothing.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        T t = creator.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel has consumed it. An exception in the
        // creator propagates before this line.
        parcel.recycle();
        return t;
    }

    /**
     * Read a String value from the default configuration field
     *
     * @param defValue Default value
     */
    public String getString(String key, String defValue) {
        return getString(key, defValue, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read string value from a configuration field
     *
     *
     * @param defValue Default value
     * @param config   Configuration domain
     */
    public String getString(String key, String defValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getString(key, defValue);
        } else {
            return mSpStorage.getString(key, defValue, config);
        }
    }

    /**
     * Read a Set of String values from the default configuration domain.
     *
     *
     * @param def Default value
     */
    public Set<String> getStringSet(String key, Set<String> def) {
        return getStringSet(key, def, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read a Set of String values from a configuration domain.
     *
     * @param defValue Default value
     * @param config   Configuration domain
     */
    public Set<String> getStringSet(String key, Set<String> defValue, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).getStringSet(key, defValue);
        } else {
            return mSpStorage.getStringSet(key, defValue, config);
        }
    }

    /**
     * Query whether a key exists in the default configuration domain
     *
     *
     */
    public boolean isExist(String key) {
        return isExist(key, CIPStorageConfig.DEFAULT);
    }

    /**
     * Query whether a key exists in a configuration field
     *
     * @param config Configuration domain
     */
    public boolean isExist(String key, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).contains(key);
        } else {
            return mSpStorage.contains(key, config);
        }
    }

    /**
     * Read resource file stream under the default configuration domain.
     *
     *
     */
    public InputStream openAsset(String name) {
        return openAsset(name, CIPStorageConfig.DEFAULT);
    }

    /**
     * Read resource file stream under a configuration field.
     *
     *
     * @param config Configuration domain
     */
    public InputStream openAsset(String name, CIPStorageConfig config) {
        // Assets are read from the channel's external directory, the same place saveAsset writes
        // to. A missing file yields null.
        String filePath = CIPUtil.getChannelPath(channel, config, true);
        try {
            File file = new File(filePath, name);
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Register a listener for the value change of the default configuration domain.
     *
     */
    public void registerCIPStorageChangeListener(ICIPStorageChangeListener l) {
        registerCIPStorageChangeListener(l, CIPStorageConfig.DEFAULT);
    }

    /**
     * Register a listener for the change of values in a configuration domain.
     *
     * @param config Configuration domain
     */
    public void registerCIPStorageChangeListener(ICIPStorageChangeListener l, CIPStorageConfig config) {
        ICIPStorageOperator operator;
        // Listeners go to the operator once initialized. Otherwise they are held by the fallback
        // store for the same domain.
        if (CIPStorageContext.initialized) {
            operator = getICIPStorageOperator(config, false);
            operator.addChangeListener(l);
        } else {
            mSpStorage.registerListener(l, config);
        }
    }

    /**
     * Each domain goes through clearByConfig, so each cached operator is evicted as well as
     * cleared.
     */
    private void removeCIPStorage(List<CIPStorageConfig> configs) {
        for (int i = 0, len = configs.size(); i < len; i++) {
            clearByConfig(configs.get(i));
        }
    }

    /**
     * Remove a key in the default configuration domain
     *
     */
    public boolean remove(String key) {
        return remove(key, CIPStorageConfig.DEFAULT);
    }

    /**
     * Remove a key in a configuration domain
     *
     *
     * @param config Configuration domain
     */
    public boolean remove(String key, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            ICIPStorageOperator operator;
            operator = getICIPStorageOperator(config, false);
            return operator.remove(key);
        } else {
            // The fallback removal has no result to check, so success is always reported.
            mSpStorage.remove(key, config);
            return true;
        }
    }

    /**
     * Delete temporary cache
     */
    public void removeCacheObject() {
        if (CIPStorageContext.initialized) {
            // Initialized storage clears the non-storage domains one by one. Otherwise the
            // fallback store handles the removal.
            removeCIPStorage(CIPStorageConfig.getNonStorageConfigs());
        } else {
            mSpStorage.removeCacheObject();
        }
    }

    /**
     * Delete all channel data
     */
    public void removeChannelObject() {
        if (CIPStorageContext.initialized) {
            // Clears every domain of this channel, evicting each cached operator.
            removeCIPStorage(CIPStorageConfig.getAllConfigs());
        } else {
            mSpStorage.removeChannelObject();
        }
    }

    /**
     * 删除non-user domain数据
     */
    public void removeNonUserObject() {
        // Mirrors the other remove methods: initialized storage clears the non-user domains,
        // otherwise the fallback store removes them.
        if (CIPStorageContext.initialized) {
            removeCIPStorage(CIPStorageConfig.getNonUserConfigs());
        } else {
            mSpStorage.removeNonUserObject();
        }
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void unload() {
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void unload(CIPStorageConfig config) {
    }

    /**
     * Delete storage space repository
     */
    public void removeStorageObject() {
        if (CIPStorageContext.initialized) {
            // Clears only the storage domains. The domains holding the internal version entry are
            // among them.
            removeCIPStorage(CIPStorageConfig.getStorageConfigs());
        } else {
            mSpStorage.removeStorageObject();
        }
    }

    /**
     * Delete all space databases in the user domain
     */
    public void removeUserData() {
        if (CIPStorageContext.initialized) {
            // Clears only the user domains of this channel.
            removeCIPStorage(CIPStorageConfig.getUserConfigs());
        } else {
            mSpStorage.removeUserData();
        }
    }

    /**
     * Unregister the listener
     *
     */
    public void unregisterCIPStorageChangeListener(ICIPStorageChangeListener l) {
        unregisterCIPStorageChangeListener(l, CIPStorageConfig.DEFAULT);
    }

    /**
     * Unregister the listener
     *
     * @param config Configuration domain
     */
    public void unregisterCIPStorageChangeListener(ICIPStorageChangeListener l, CIPStorageConfig config) {
        ICIPStorageOperator operator;
        // The listener must be removed from the same backend it was registered on. A listener
        // added before initialization is held by the fallback store.
        if (CIPStorageContext.initialized) {
            operator = getICIPStorageOperator(config, false);
            operator.removeChangeListener(l);
        } else {
            mSpStorage.unregisterListener(l, config);
        }
    }

    /**
     * Write a boolean value in the default configuration domain
     *
     * @param key
     * @param value
     */
    public boolean setBoolean(String key, boolean value) {
        return setBoolean(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write a boolean type to a configuration domain.
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setBoolean(String key, boolean value, CIPStorageConfig config) {
        // Fallback writes have no result to check and always report true.
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putBoolean(key, value);
        } else {
            mSpStorage.setBoolean(key, value, config);
            return true;
        }
    }

    /**
     * Write a byte array under the default configuration domain.
     *
     */
    public boolean setBytes(String key, byte[] value) {
        return setBytes(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write a byte array under the configuration domain.
     *
     * @param value
     * @param config
     *
     */
    public boolean setBytes(String key, byte[] value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putBytes(key, value);
        } else {
            // Before initialization bytes are saved as a string in the default charset. getBytes
            // converts them back with getBytes().
            mSpStorage.setString(key, new String(value), config);
            return true;
        }
    }

    /**
     * Write a double value in the default configuration domain.
     *
     *
     * @param value Value to write
     */
    public boolean setDouble(String key, double value) {
        return setDouble(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write a double value into a configuration domain.
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setDouble(String key, double value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putDouble(key, value);
        } else {
            mSpStorage.setDouble(key, value, config);
            return true;
        }
    }

    /**
     * Write a float value in the default configuration domain
     *
     *
     * @param value Value to write
     */
    public boolean setFloat(String key, float value) {
        return setFloat(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write a float value into a configuration domain.
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setFloat(String key, float value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putFloat(key, value);
        } else {
            mSpStorage.setFloat(key, value, config);
            return true;
        }
    }

    /**
     * Write Integer into the default configuration domain.
     *
     *
     * @param value Value to write
     */
    public boolean setInteger(String key, int value) {
        return setInteger(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write Integer into the configuration domain.
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setInteger(String key, int value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putInt(key, value);
        } else {
            mSpStorage.setInteger(key, value, config);
            return true;
        }
    }

    /**
     * Write a Long value in the default configuration domain
     *
     *
     * @param value Value to write
     */
    public boolean setLong(String key, long value) {
        return setLong(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write a Long value into a configuration domain
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setLong(String key, long value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putLong(key, value);
        } else {
            mSpStorage.setLong(key, value, config);
            return true;
        }
    }

    /**
     * Storing an Object in the default configuration field
     *
     * <b>Note that {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param value
     */
    public <T> boolean setObject(String key, T value, ICIPSerializer<T> driver) {
        return setObject(key, value, driver, CIPStorageConfig.DEFAULT);
    }

    /**
     * Save an Object in a configuration domain.
     *
     * <b>Note that {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public <T> boolean setObject(String key, T value, ICIPSerializer<T> driver, CIPStorageConfig config) {
        // Objects are not supported by the fallback store, so writes before initialization report
        // false.
        if (!CIPStorageContext.initialized) {
            return false;
        }
        return getICIPStorageOperator(config, false).putObject(key, value, driver);
    }

    /**
     * Save an Object asynchronously in the default configuration domain.
     *
     * <b>Note that: {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param value
     */
    public <T> void setObjectAsync(String key, T value, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener) {
        setObjectAsync(key, value, driver, listener, CIPStorageConfig.DEFAULT);
    }

    /**
     * Asynchronously store an Object in a configuration field.
     *
     * <b>Note that: {@linkplain ICIPSerializer} must be stateless to ensure that objects of any thread are serialized normally</b>
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public <T> void setObjectAsync(String key, T value, ICIPSerializer<T> driver, ICIPStorageHandleListener<T> listener, CIPStorageConfig config) {
        // Before initialization nothing is written and the listener is not notified.
        if (!CIPStorageContext.initialized) {
            return;
        }
        ICIPStorageOperator operator = getICIPStorageOperator(config, false);
        operator.putAsync(key, value, driver, listener);
    }

    /**
     * Save the parameter parcelable in the default configuration domain.
     *
     * @param parcelable
     */
    public boolean setParcelable(String key, Parcelable parcelable) {
        return setParcelable(key, parcelable, CIPStorageConfig.DEFAULT);
    }

    /**
     * Save Parcelable in a configuration domain.
     *
     * @param parcelable Parcelable
     * @param config     Configuration domain
     */
    public boolean setParcelable(String key, Parcelable parcelable, CIPStorageConfig config) {
        Parcel parcel = Parcel.obtain();
        // Marshalling happens before the initialization check, so both storage paths receive the
        // same bytes. The parcel is recycled once its bytes are copied out.
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putBytes(key, bytes);
        } else {
            // The fallback store has no byte type, so the marshalled bytes are saved as a string
            // in the platform default charset. getParcelable reverses this conversion.
            mSpStorage.setString(key, new String(bytes), config);
            return true;
        }
    }

    /**
     * Save a String value in the default configuration domain.
     *
     * @param value
     */
    public boolean setString(String key, String value) {
        return setString(key, value, CIPStorageConfig.DEFAULT);
    }

    /**
     * Write string type value into a configuration domain.
     *
     *
     * @param value  Value to write
     * @param config Configuration domain
     */
    public boolean setString(String key, String value, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putString(key, value);
        } else {
            mSpStorage.setString(key, value, config);
            return true;
        }
    }

    /**
     * Save a set of string values in the default configuration domain.
     *
     *
     * @param values Write set values
     */
    public boolean setStringSet(String key, Set<String> values) {
        return setStringSet(key, values, CIPStorageConfig.DEFAULT);
    }

    /**
     * A set of string values used to write into the configuration field
     *
     * @param config Configuration domain
     */
    public boolean setStringSet(String key, Set<String> values, CIPStorageConfig config) {
        if (CIPStorageContext.initialized) {
            return getICIPStorageOperator(config, false).putStringSet(key, values);
        } else {
            mSpStorage.setStringSet(key, values, config);
            return true;
        }
    }

    /**
     * Synchronously save written data.
     *
     * @param config Configuration field
     */
    public void sync(CIPStorageConfig config) {
        // Before initialization nothing is written through an operator, so there is nothing to
        // sync.
        if (CIPStorageContext.initialized) {
            getICIPStorageOperator(config, false).commit();
        }
    }

    /**
     * Synchronously save written data.
     *
     */
    public void sync() {
        sync(CIPStorageConfig.DEFAULT);
    }

    /**
     * Trim the storage of a configuration field.
     *
     * @param config Configuration domain
     */
    public void trim(CIPStorageConfig config) {
        // Before initialization this does nothing.
        if (CIPStorageContext.initialized) {
            getICIPStorageOperator(config, false).close();
        }
    }

    /**
     * Trim the storage of the default configuration domain.
     *
     */
    public void trim() {
        trim(CIPStorageConfig.DEFAULT);
    }

    /**
     * Clear the default configuration domain.
     *
     */
    public boolean clearByDefaultConfig() {
        return clearByConfig(CIPStorageConfig.DEFAULT);
    }

    /**
     * Get an ICIPStorageOperator based on CIPStorageConfig.
     *
     */
    ICIPStorageOperator getICIPStorageOperator(CIPStorageConfig config, boolean forRemoveAll) {
        ICIPStorageOperator operator;
        synchronized (storageOperatorMap) {
            // The map is guarded by its own monitor, so lookup, creation and insertion happen as
            // one step per instance. With forRemoveAll the cached operator is taken out of the
            // map, so the next ordinary call builds a fresh operator. The file-descriptor manager
            // is told about the operator either way, with the same flag.
            operator = forRemoveAll ? storageOperatorMap.remove(config) : storageOperatorMap.get(config);
            if (operator != null) {
                CIPFdManager.getInstance().updateCache(operator, mode, forRemoveAll);
                return operator;
            }
            operator = new CIPStorageOperator(channel, config, mode);
            CIPFdManager.getInstance().updateCache(operator, mode, forRemoveAll);
            // An operator created only for a clear is never cached. A later read or write
            // therefore always gets a new operator rather than the one that was cleared.
            if (!forRemoveAll) {
                storageOperatorMap.put(config, operator);
            }
            return operator;
        }
    }

    /**
     * Get or obtain a SharedPreferences simulation object
     *
     */
    public SharedPreferences asSharedPreferences() {
        return asSharedPreferences(CIPStorageConfig.DEFAULT);
    }

    /**
     * Save an input stream as a file of the channel
     *
     * @param assets stream to copy
     * @param delete whether to close the input stream afterwards
     * @param config Configuration domain
     * @return number of bytes copied, 0 on failure
     */
    public long saveAsset(String name, InputStream assets, boolean delete, CIPStorageConfig config) {
        // The stream is copied in 4096-byte chunks into the channel's external directory, creating
        // parent directories first. For example, a 10000-byte stream is read as 4096 + 4096 + 1808
        // and returns 10000.
        FileOutputStream out = null;
        int len;
        byte[] bytes;
        long bytesCopied = 0;
        String filePath = CIPUtil.getChannelPath(channel, config, true);
        try {
            File file = new File(filePath, name);
            // The name may contain subdirectories; its parent path is created before the file is
            // opened.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bytes = new byte[4096];
            while ((len = assets.read(bytes, 0, 4096)) != -1) {
                out.write(bytes, 0, len);
                bytesCopied += len;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports 0, even if some bytes were already written to the file.
            bytesCopied = 0;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                // The delete flag only decides whether the input stream is closed. No file is
                // removed. The output file is flushed and closed regardless.
                if (delete && assets != null) {
                    assets.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytesCopied;
    }

    /**
     * Save an input stream as a file in the default configuration domain
     *
     * @param assets stream to copy
     * @param delete whether to close the input stream afterwards
     */
    public long saveAsset(String name, InputStream assets, boolean delete) {
        return saveAsset(name, assets, delete, CIPStorageConfig.DEFAULT);
    }

    /**
     * Get or obtain a SharedPreferences simulation under a configuration field
     *
     * @param config Configuration domain
     */
    public SharedPreferences asSharedPreferences(CIPStorageConfig config) {
        // The preferences view is obtained per channel and configuration domain.
        return CIPSSharedPreferences.getInstance(this, config);
    }

    /**
     * Returns true whenever an application context is already known, even if the context argument
     * is null. Otherwise it initializes from the given context. It returns false only when neither
     * context exists.
     */
    private static boolean ensureRootPathCache(Context context) {
        if (null != CIPStorageContext.appContext) {
            return true;
        }
        if (null == context) {
            return false;
        }
        CIPStorageContext.init(context, null);
        return true;
    }

    /**
     * This is the legacy chained-edit interface returned by edit(). Most methods have a variant
     * for the default domain and one that takes a configuration domain.
     */
    @Deprecated
    public interface Editor {
        @Deprecated
        Editor putLong(String key, long value);

        @Deprecated
        Editor putString(String key, String value);

        @Deprecated
        Editor putBoolean(String key, boolean value);

        @Deprecated
        Editor putStringSet(String key, Set<String> values);

        @Deprecated
        Editor putDouble(String key, double value);

        @Deprecated
        Editor putFloat(String key, float value);

        @Deprecated
        Editor putInt(String key, int value);

        @Deprecated
        Editor putFloat(String key, float value, CIPStorageConfig config);

        @Deprecated
        Editor clear();

        @Deprecated
        Editor putString(String key, String value, CIPStorageConfig config);

        @Deprecated
        Editor removeCacheObject();

        @Deprecated
        Editor removeChannelObject();

        @Deprecated
        Editor putStringSet(String key, Set<String> values, CIPStorageConfig config);

        @Deprecated
        Editor putLong(String key, long value, CIPStorageConfig config);

        @Deprecated
        Editor remove(String key, CIPStorageConfig config);

        @Deprecated
        Editor clear(CIPStorageConfig config);

        @Deprecated
        Editor remove(String key);

        @Deprecated
        Editor removeNonUserObject();

        @Deprecated
        Editor removeStorageObject();

        @Deprecated
        Editor putBoolean(String key, boolean value, CIPStorageConfig config);

        @Deprecated
        Editor putInt(String key, int value, CIPStorageConfig config);

        @Deprecated
        Editor putDouble(String key, double value, CIPStorageConfig config);

        @Deprecated
        Editor removeUserData();
    }

}
