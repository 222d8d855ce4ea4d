/*
 * Persists Horn configurations by name on disk and in an in-memory cache, and keeps small shared
 * settings (debug types, mock flag, launch records, request counters) in CIPStorageCenter stores.
 * Each config file sits in the "horn" folder of the app files dir. It holds an app version string,
 * an entry count and that many key/value string pairs, and each read or write of it takes a
 * per-file ProcessLock. getStorageBean serves beans from the LRU cache and falls back to
 * loadFromDisk, which checks the file and may invalidate it. A shared process version counter,
 * bumped on every save or invalidate, lets other processes detect writes and clear their caches.
 * setContext and then initStorageCenters need to run before most other calls.
 */
package com.meituan.android.common.horn2.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.BlobDownLoadUtils;
import com.meituan.android.common.horn2.HornInnerReporter;
import com.meituan.android.common.horn2.HornUtils;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLocalStorage implements ILocalStorage {

    private static final String KEY_DEBUG_TYPE = "debugType";
    private static final String KEY_IS_MOCK = "isMock";
    private static final String KEY_PROCESS_VERSION = "processVersion";
    private static final String KEY_LAUNCH_RECORDS = "launchRecords";

    /**
     * Holds request counters and is set only by initStorageCenters. Before that, getRequestLong
     * and setRequestLong fail inside their try blocks and report the error, and getRequestLong
     * returns 0.
     */
    @VisibleForTesting CIPStorageCenter requestStorageCenter;
    /**
     * Main settings store, created by initStorageCenters or lazily by getStorageCenter. Once it is
     * non-null, getStorageBean also starts using the memory cache.
     */
    @VisibleForTesting CIPStorageCenter storageCenter;

    /**
     * Holds up to 100 beans keyed by config name. The whole cache is cleared whenever the stored
     * process version differs from processVersion.
     */
    @GuardedBy("this")
    @VisibleForTesting LruCache<String, StorageBean> memoryCache = new LruCache<>(100);
    @VisibleForTesting HornInnerReporter reporter = new HornInnerReporter(FileLocalStorage.class.getSimpleName(), 3);
    @Nullable IHornMonitorService monitorService;
    @VisibleForTesting Context context;
    /**
     * Shared version this process last read or wrote. A different stored value means another
     * process has saved or invalidated a config since then.
     */
    @VisibleForTesting long processVersion;
    /**
     * Cross-process lock on horn/process.lock, created in setContext. It serializes
     * read-modify-write of shared keys such as the debug types and the process version.
     */
    @VisibleForTesting ProcessLock processLock;
    /**
     * Null until checkLaunchFrequency first runs; after that it stays fixed for this instance.
     */
    Boolean frequentLaunch;

    @Override
    public void setContext(@NonNull Context context) {
        // Only the first non-null context is kept, so the process lock is created once and later
        // calls are ignored.
        if (this.context == null && context != null) {
            this.context = context;
            this.processLock = ProcessLock.obtain(new File(this.context.getFilesDir() + "/horn", "process.lock").getAbsolutePath());
        }
    }

    @Override
    @AnyThread
    @NonNull
    public Set<String> getDebugTypes() {
        Set<String> types = getStorageCenter().getStringSet(KEY_DEBUG_TYPE, null);
        if (types != null && !types.isEmpty()) {
            // Returns a mutable copy, so callers can change it without touching the stored set.
            return new HashSet<>(types);
        }
        return Collections.emptySet();
    }

    @Override
    @AnyThread
    public void setDebugType(@NonNull String type, boolean isDebug) {
        // Clearing a type when no types are stored needs neither the lock nor a write.
        if (!isDebug && getDebugTypes().isEmpty()) {
            return;
        }
        final ProcessLock lock = processLock;
        try {
            lock.lock();
            // The set is re-read under the lock so a change made by another process in the
            // meantime is not overwritten.
            Set<String> debugTypes = getDebugTypes();
            // getDebugTypes returns a HashSet only when the set is non-empty. The immutable empty
            // set is replaced so that add can work on it.
            if (!(debugTypes instanceof HashSet)) {
                debugTypes = new HashSet<>();
            } else if (!isDebug) {
                debugTypes.remove(type);
            }
            if (isDebug) {
                debugTypes.add(type);
            }
            getStorageCenter().setStringSet(KEY_DEBUG_TYPE, debugTypes);
        } catch (IOException e) {
            reporter.report(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    @WorkerThread
    @Nullable
    public File getBlobFile(@NonNull String urlStr, @NonNull String staticMd5, boolean download) {
        String fileName = urlStr.replaceAll("https://", "").replaceAll("/", "_");
        File blobFile = new File(getBaseDir() + "/horn", fileName + "_final_horn_blob_" + staticMd5);

        // 移除旧的Blob
        File[] blobs = new File(getBaseDir(), "horn").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith("_horn_blob_" + staticMd5);
            }
        });

        // Deletes blobs with the same md5 suffix whose path does not contain this URL's file name.
        if (blobs != null) {
            for (File blob : blobs) {
                if (!blob.getAbsolutePath().contains(fileName)) {
                    FileUtils.deleteFile(blob.getAbsolutePath());
                }
            }
        }

        if (blobFile.exists()) {
            return blobFile;
        }
        if (!download) {
            return null;
        }
        // The download goes to a temp file under its own lock and is moved to the final name only
        // on success. A partial download therefore never takes the final name.
        File tmpFile = new File(getBaseDir() + "/horn", fileName + "_tmp_horn_blob_" + staticMd5);
        final ProcessLock processLock = ProcessLock.obtain(tmpFile.getAbsolutePath() + ".lock");
        // Removes the first 19 characters of the URL before passing it to the downloader.
        urlStr = urlStr.substring(19);
        boolean result = false;
        try {
            processLock.lock();
            boolean downloaded = BlobDownLoadUtils.download(urlStr, tmpFile);
            if (downloaded) {
                FileUtils.moveFile(tmpFile.getAbsolutePath(), blobFile.getAbsolutePath());
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The lock file is deleted after every use, whether the download succeeded or not.
            FileUtils.deleteFile(processLock.getLockPath());
            processLock.unlock();
        }
        return result ? blobFile : null;
    }

    @Override
    @AnyThread
    public boolean isMock() {
        return getStorageCenter().getBoolean(KEY_IS_MOCK, false);
    }

    @Override
    @AnyThread
    public void setMock(boolean mock) {
        getStorageCenter().setBoolean(KEY_IS_MOCK, mock);
    }

    @Override
    public void invalidate(@NonNull String name) {
        // Order: drop the cached bean, clear the cache if another process wrote, delete the file,
        // then bump the shared version so other processes clear their caches on their next check.
        synchronized (this) {
            memoryCache.remove(name);
        }
        evictIfVersionChanged();
        File file = getConfigFile(name);
        FileUtils.deleteFile(file.getAbsolutePath());
        updateProcessVersion();
    }

    @Override
    public long getRequestLong(@NonNull String key) {
        try {
            // Returns 0 both when the key is missing and when the store call throws.
            return requestStorageCenter.getLong(key, 0L);
        } catch (Throwable e) {
            reporter.report(e);
            return 0L;
        }
    }

    @Override
    public void setDebugValue(@NonNull String name, String value) {
        try {
            // Only an existing config gets a debug value, because readConfig returns null when
            // there is no file. The cached bean is removed so the next getStorageBean reloads it
            // and applies the debug override.
            Map<String, String> configValues = readConfig(name);
            if (configValues != null) {
                configValues.put("debug", value);
                synchronized (this) {
                    memoryCache.remove(name);
                }
                saveConfig(configValues, name);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public StorageBean getStorageBean(@NonNull String key, int flags) {
        // FLAG_NO_CACHE skips both the cache lookup and the cache store. The cache is also skipped
        // while storageCenter is still null.
        boolean useCache = (flags & FLAG_NO_CACHE) == 0 && storageCenter != null;
        if (useCache) {
            synchronized (this) {
                evictIfVersionChanged();
                StorageBean bean = memoryCache.get(key);
                if (bean != null) {
                    return bean;
                }
            }
        }

        // The disk load runs outside the monitor, so two threads can both load the same key; the
        // later put wins.
        StorageBean storageBean = loadFromDisk(key, flags);
        if (useCache) {
            synchronized (this) {
                memoryCache.put(key, storageBean);
                // Checking again after the put also drops the fresh entry if another process
                // bumped the version during the load.
                evictIfVersionChanged();
            }
        }
        return storageBean;
    }

    @Override
    public void setRequestLong(@NonNull String key, long value) {
        try {
            requestStorageCenter.setLong(key, value);
        } catch (Throwable e) {
            reporter.report(e);
        }
    }

    @Override
    public boolean isFrequentLaunch() {
        // Fast check without the lock; checkLaunchFrequency checks again under its monitor.
        if (frequentLaunch == null) {
            checkLaunchFrequency();
        }
        return frequentLaunch;
    }

    @Override
    @NonNull
    public Set<String> listConfigNames() {
        File file = new File(getBaseDir() + "/horn");
        Set<String> names = new HashSet<>();
        File[] children = file.listFiles();
        if (children == null) {
            children = new File[0];
        }
        for (File child : children) {
            String name = child.getName();
            // Lock files share the prefix, so they are excluded. 18 is the prefix length:
            // "final_horn_config_abc" yields "abc".
            if (name.contains("final_horn_config_") && !name.endsWith(".lock")) {
                names.add(name.substring(name.indexOf("final_horn_config_") + 18));
            }
        }
        return names;
    }

    /**
     * Decides whether a config saved without a hash may be kept by comparing it with the legacy
     * file in "horn1". It returns false only when the legacy customer differs and the legacy
     * "horn" version is higher. It returns true when a hash exists, when there is no legacy file,
     * or when reading fails.
     */
    @VisibleForTesting
    boolean checkRevertContent(@NonNull StorageBean bean, boolean hasHash, TraceLog traceLog) {
        if (hasHash) {
            return true;
        }
        ObjectInputStream stream = null;
        try {
            File file = getLegacyConfigFile(bean.key);
            if (!file.exists()) {
                return true;
            }
            stream = new ObjectInputStream(new FileInputStream(file));
            // Skips the app version header.
            stream.readUTF();
            boolean customerMiss = false;
            boolean hornHigher = false;
            int count = stream.readInt();
            // Runs count times; i steps by 2 up to 2 * count, reading one key and one value each
            // time.
            for (int i = 0; i < count * 2; i = i + 2) {
                String key = (String) stream.readObject();
                String value = (String) stream.readObject();
                if ("customer".equals(key)) {
                    customerMiss = !TextUtils.equals(value, bean.customer);
                } else if ("horn".equals(key)) {
                    hornHigher = isRevertVersionHigher(bean, value);
                }
            }
            if (customerMiss && hornHigher) {
                return false;
            }
            // The extras are recorded only when the content is kept.
            if (traceLog != null) {
                traceLog.addExtra("customChanged", customerMiss).addExtra("revertVersionHigh", hornHigher);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return true;
    }

    File getConfigFile(String key) {
        return new File(getBaseDir() + "/horn", "final_horn_config_" + key);
    }

    public FileLocalStorage setMonitorService(@Nullable IHornMonitorService monitorService) {
        this.monitorService = monitorService;
        return this;
    }

    /**
     * Root directory for the "horn" and "horn1" folders; it can be overridden.
     */
    protected File getBaseDir() {
        return context.getFilesDir();
    }

    /**
     * Read, compare and increment happen under both the monitor and the process lock. Example:
     * stored 5 and local 5 writes 6 and sets local to 6. Another process still at 5 then clears
     * its cache on its next evictIfVersionChanged. If the stored value already differs from local,
     * the cache is cleared first, because another process wrote in between.
     */
    private void updateProcessVersion() {
        synchronized (this) {
            if (storageCenter != null) {
                final ProcessLock lock = this.processLock;
                try {
                    lock.lock();
                    int version = storageCenter.getInteger(KEY_PROCESS_VERSION, 1);
                    if (version != processVersion) {
                        synchronized (this) {
                            memoryCache.evictAll();
                        }
                    }
                    storageCenter.setInteger(KEY_PROCESS_VERSION, ++version);
                    processVersion = version;
                } catch (IOException e) {
                    reporter.report(e);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * The old file is deleted and rewritten under the file's lock. On any failure the partial file
     * is deleted, so a failed write leaves no file.
     */
    private void saveConfig(@NonNull Map<String, String> faceMap, @NonNull String name) {
        File file = getConfigFile(name);
        ProcessLock lock = ProcessLock.obtain(file.getAbsolutePath() + ".lock");
        ObjectOutputStream stream = null;
        try {
            lock.lock();
            if (file.exists()) {
                file.delete();
            }
            File parent = file.getParentFile();
            parent.mkdirs();
            file.createNewFile();
            stream = new ObjectOutputStream(new FileOutputStream(file));
            // The header is the current app version. readConfig returns it as "preVersion", and
            // loadFromDisk compares that with the running app version.
            stream.writeUTF(HornUtils.getAppVersion(context));
            stream.writeInt(faceMap.size());
            for (Map.Entry<String, String> entry : faceMap.entrySet()) {
                stream.writeObject(entry.getKey());
                stream.writeObject(entry.getValue());
            }
            stream.flush();
        } catch (Throwable e) {
            reporter.report(e);
            FileUtils.deleteFile(file.getAbsolutePath());
        } finally {
            IOUtils.closeQuietly(stream);
            FileUtils.deleteFile(lock.getLockPath());
            lock.unlock();
        }
    }

    /**
     * Synchronized with a recheck, so the launch records are appended only once per instance.
     */
    private synchronized void checkLaunchFrequency() {
        if (frequentLaunch != null) {
            return;
        }
        String records = getStorageCenter().getString(KEY_LAUNCH_RECORDS, null);
        long current = System.currentTimeMillis();
        int minute10 = 0, hour = 0;
        JSONArray newRecords = new JSONArray();

        try {
            // The records are epoch-millisecond timestamps. Only launches within the last hour are
            // kept, plus the current one, so the list stays short.
            JSONArray array = records != null ? new JSONArray(records) : new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                long time = array.getLong(i);
                // 10 * 1000 * 60 is 600000 ms (10 minutes); 60 * 1000 * 60 on the next check is
                // 3600000 ms (one hour).
                if (current - time < 10 * 1000 * 60) {
                    minute10++;
                }
                if (current - time < 60 * 1000 * 60) {
                    hour++;
                    newRecords.put(time);
                }
            }
            newRecords.put(current);
            getStorageCenter().setString(KEY_LAUNCH_RECORDS, newRecords.toString());
        } catch (Throwable e) {
            reporter.report(e);
        }

        // The counts exclude the current launch. The main process needs at least 10 launches in 10
        // minutes or 30 in an hour; other processes need 3 or 10. Example: a non-main process with
        // 3 earlier launches in the last 10 minutes gets true. If parsing fails, the counts
        // gathered up to that point are used.
        if (ProcessUtils.isMainProcess(this.context)) {
            frequentLaunch = minute10 >= 10 || hour >= 30;
        } else {
            frequentLaunch = minute10 >= 3 || hour >= 10;
        }
    }

    /**
     * Returns an empty bean holding only name and flags when there is no file, when a check fails,
     * or when an exception occurs. Each case sets a trace code: 1 no file, 2 app upgraded, 3
     * revert check failed, 4 hash mismatch, 5 exception, 0 loaded.
     */
    private StorageBean loadFromDisk(String name, int flag) {
        TraceLog traceLog = new TraceLog(TraceLogNode.LOAD_FROM_DISK).setType(name).addExtra("flags", flag);
        StorageBean storageBean;
        boolean loaded = false;
        try {
            final Map<String, String> configValues = readConfig(name);
            if (configValues == null) {
                traceLog.addExtra("code", 1).addExtra("info", "no cache");
                storageBean = new StorageBean(name, flag);
                return storageBean;
            }
            StorageBean storageBean2 = new StorageBean(name, flag);
            storageBean2.loadFromMap(configValues);
            // With cleanCacheForUpgrade set, the file is dropped once the app version in its
            // header differs from the running one.
            if (storageBean2.cleanCacheForUpgrade && !TextUtils.equals(HornUtils.getAppVersion(context), configValues.get("preVersion"))) {
                traceLog.addExtra("code", 2).addExtra("info", "cache is invalid, because app has upgraded");
                invalidate(name);
                storageBean = new StorageBean(name, flag);
                return storageBean;
            }
            // checkRevertContent can reject only files that have no stored hash.
            if (!checkRevertContent(storageBean2, configValues.containsKey("hash"), traceLog)) {
                traceLog.addExtra("code", 3).addExtra("info", "checkRevertContent fail");
                invalidate(name);
                storageBean = new StorageBean(name, flag);
                return storageBean;
            } else if ((flag & FLAG_NO_CACHE) == 0 && configValues.containsKey("hash")) {
                String oldHash = configValues.get("hash");
                if (oldHash != null && !oldHash.equals(storageBean2.computeHash())) {
                    traceLog.addExtra("code", 4).addExtra("info", "content hashcode check fail");
                    invalidate(name);
                    storageBean = new StorageBean(name, flag);
                    return storageBean;
                }
            }
            if (configValues.containsKey("debug")) {
                String debug = configValues.get("debug");
                // A non-empty debug value replaces customer.
                if (debug != null && debug.length() != 0) {
                    storageBean2.customer = debug;
                    storageBean2.debug = debug;
                }
            }
            traceLog.addExtra("code", 0);
            storageBean2.tempValue = "TODO 临时值";
            loaded = true;
            return storageBean2;
        } catch (Throwable e) {
            traceLog.addExtra("code", 5).addExtra("info", "exception: " + e);
            reporter.report(e);
            storageBean = new StorageBean(name, flag);
        } finally {
            // A successful load is not traced
            if (!loaded) {
                Inner.log(traceLog.toString());
            }
        }
        return storageBean;
    }

    @Nullable
    private Map<String, String> readConfig(String name) throws IOException, ClassNotFoundException {
        Map<String, String> configValues = new HashMap<>();
        File configFile = getConfigFile(name);
        final ProcessLock processLock = ProcessLock.obtain(configFile.getAbsolutePath() + ".lock");
        ObjectInputStream stream = null;
        try {
            processLock.lock();
            if (configFile.exists()) {
                stream = new ObjectInputStream(new FileInputStream(configFile));
                configValues.put("preVersion", stream.readUTF());
                int count = stream.readInt();
                for (int i = 0; i < count * 2; i = i + 2) {
                    String key = (String) stream.readObject();
                    String value = (String) stream.readObject();
                    configValues.put(key, value);
                }
            } else {
                return null;
            }
        } finally {
            IOUtils.closeQuietly(stream);
            FileUtils.deleteFile(processLock.getLockPath());
            processLock.unlock();
        }

        return configValues;
    }

    /**
     * Clears the cache when the stored version differs from processVersion. processVersion is not
     * updated here, so every later check keeps clearing the cache until updateProcessVersion runs
     * in this process.
     */
    private void evictIfVersionChanged() {
        ProcessLock.check();

        if (storageCenter == null) {
            return;
        }
        if (storageCenter.getInteger(KEY_PROCESS_VERSION, 1) != processVersion) {
            synchronized (this) {
                memoryCache.evictAll();
            }
        }
    }

    /**
     * True only when the legacy JSON's "version" is greater than bean.version. A missing version
     * counts as 0, and unparsable JSON gives false.
     */
    private boolean isRevertVersionHigher(StorageBean bean, String value) {
        try {
            JSONObject object = new JSONObject(value);
            return bean.version < object.optLong("version");
        } catch (JSONException ignore) {
            return false;
        }
    }

    @NonNull
    private CIPStorageCenter getStorageCenter() {
        if (storageCenter == null) {
            storageCenter = CIPStorageCenter.instance(context, "horn", 2);
        }
        return storageCenter;
    }

    /**
     * Same file name as getConfigFile, but in the "horn1" folder, which checkRevertContent reads.
     */
    File getLegacyConfigFile(String key) {
        return new File(getBaseDir() + "/horn1", "final_horn_config_" + key);
    }

    @Override
    public void initStorageCenters() {
        storageCenter = CIPStorageCenter.instance(context, "horn", 2);
        requestStorageCenter = CIPStorageCenter.instance(context, "horn_request", 2);
        processVersion = storageCenter.getInteger(KEY_PROCESS_VERSION, 1);
        if (ProcessUtils.isMainProcess(context)) {
            requestStorageCenter.clearByDefaultConfig();
        }
    }

    @Override
    public void saveBean(@NonNull StorageBean bean) {
        Map<String, String> saveMap = new HashMap<>();
        bean.toMap(saveMap);
        saveMap.put("etag", bean.etag);
        String hash = bean.computeHash();
        saveMap.put("hash", hash);
        saveConfig(saveMap, bean.key);
        bean.tempValue = "内存临时值";
        synchronized (this) {
            evictIfVersionChanged();
            memoryCache.put(bean.key, bean);
            updateProcessVersion();
        }
    }
}
