/*
 * Stores string key/value settings grouped by namespace, mapping an empty or null namespace to
 * "__default" and converting booleans, numbers and JSON objects to and from strings. In the main
 * process, reads go through a per-namespace memory cache backed by an ObjectBox box of
 * WeaklyConfig rows. Writes there update that cache at once, before the rows are persisted. In
 * other processes each operation is instead forwarded to a ContentProvider under this package's
 * ".storage.config" authority. The overloads without a namespace pass null, and single-key puts
 * and removes funnel into the batch methods, so putBatchObject, removeBatch, trimBatchObject and
 * getString hold the real logic. Every RxJava chain subscribes with empty handlers, so a failure
 * inside a chain is dropped and callers get defaults or empty results instead of exceptions.
 */
package com.sankuai.saas.foundation.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.db.ObjectBoxUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.storage.entity.WeaklyConfig;
import com.sankuai.saas.foundation.storage.entity.WeaklyConfig_;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

@Service(service = WeaklyConfigService.class)
final class WeaklyConfigServiceImpl extends ABundleService implements WeaklyConfigService {

    /**
     * Provider authority, built lazily by getAuthority. It is volatile so a value written by one
     * thread is visible to others; a concurrent first call at worst builds the same string twice.
     */
    private static volatile String AUTHORITY;

    /**
     * Two-level cache of namespace to (key to value). A value of DEFAULT_NULL records that the key
     * was looked up and is absent, which differs from the key not being in the inner map at all.
     * Only the main-process branches read or write it.
     */
    private final Map<String, Map<String, String>> memCache = new ConcurrentHashMap<>();
    /**
     * Opened lazily by init(); volatile so the double-checked locking there publishes the store
     * safely to other threads.
     */
    private volatile BoxStore boxStore;
    /**
     * Set only outside the main process and null inside it, where the branches that use it never
     * run.
     */
    private final ContentResolver contentResolver;
    /**
     * Fixed at construction; each operation branches on it to choose direct database access or the
     * ContentProvider route.
     */
    private final boolean mainProcess;

    // 内存缓存中表示该key在数据库中不存在的占位值
    private static final String DEFAULT_NULL = "NULL_null";

    /**
     * Decides the process role once. A service created in the main process never calls the
     * provider, and one created elsewhere never calls init, so it never opens the BoxStore.
     */
    WeaklyConfigServiceImpl() {
        mainProcess = Utils.isMainProcess();
        contentResolver = mainProcess ? null : SaContext.getContext().getContentResolver();
    }

    /**
     * The authority is the application package name followed by ".storage.config", so each
     * sub-process addresses the provider of its own package.
     */
    private static String getAuthority() {
        if (TextUtils.isEmpty(AUTHORITY)) {
            AUTHORITY = SaContext.getContext().getPackageName() + ".storage.config";
        }
        return AUTHORITY;
    }

    /**
     * Returns the inner map for a namespace and creates it on first use. The second lookup under
     * the lock makes two threads that miss at the same time share one map. Without it, each thread
     * could put its own map, and the entries cached into the map that gets replaced would be lost.
     */
    @NonNull
    private Map<String, String> getNamespaceMemCache(String namespace) {
        Map<String, String> namespaceMemCaches = memCache.get(namespace);
        if (namespaceMemCaches == null) {
            synchronized (WeaklyConfigServiceImpl.this) {
                namespaceMemCaches = memCache.get(namespace);
                if (namespaceMemCaches == null) {
                    namespaceMemCaches = new ConcurrentHashMap<>();
                    memCache.put(namespace, namespaceMemCaches);
                }
            }
        }
        return namespaceMemCaches;
    }

    /**
     * Fetches the BoxStore named "storage" from StorageService the first time a main-process path
     * needs it; each main-process database path calls this before touching boxStore.
     */
    private void init() {
        if (boxStore == null) {
            synchronized (WeaklyConfigServiceImpl.this) {
                if (boxStore == null) {
                    boxStore = (BoxStore) BundlePlatform.getService(StorageService.class).getBoxStore("storage");
                }
            }
        }
    }

    @Override
    public List<String> getAllKeys(@Nullable String namespace) {
        namespace = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        // Main process reads keys straight from the database, not the cache. Keys cached only as
        // absent do not appear, and a key put moments ago may be missing until its write on the db
        // scheduler finishes.
        if (mainProcess) {
            init();
            List<WeaklyConfig> allConfigs = boxStore.boxFor(WeaklyConfig.class)
                    .query(WeaklyConfig_.namespace.equal(namespace))
                    .build()
                    .find();
            List<String> keyList = new ArrayList<>();
            for (WeaklyConfig config : allConfigs) {
                keyList.add(config.key);
            }
            return keyList;
        } else {
            // The chain has no scheduler, so it runs to completion on the calling thread before
            // the return below. The AtomicReference only carries the list out of the anonymous
            // classes.
            AtomicReference<List<String>> keyList = new AtomicReference<>(new ArrayList<String>());
            final String namespaceFinal = namespace;
            Observable.fromCallable(new Callable<Uri>() {
                @Override
                public Uri call() {
                    return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(getAuthority())
                        .appendPath("weakly")
                        .appendPath("string")
                        .appendPath("single")
                        .appendQueryParameter("namespace", namespaceFinal)
                        .build();
                }
            })
            .map(new Func1<Uri, Cursor>() {
                @Override
                public Cursor call(Uri uri) {
                    // ContentResolver.query may return null when the provider cannot be reached.
                    // The filter below then drops it, and the method returns the empty list.
                    return contentResolver.query(uri, null, null, null, null);
                }
            })
            .filter(Utils::isNotNull)
            .doOnNext(new Action1<Cursor>() {
                @Override
                public void call(Cursor cursor) {
                    List<String> innerKeyList = keyList.get();
                    // The column index is looked up by name once, then each row's key is appended
                    // in cursor order. The cursor is closed even when it has no rows.
                    if (cursor != null && cursor.moveToFirst()) {
                        int keyIndex = cursor.getColumnIndex("key");
                        do {
                            innerKeyList.add(cursor.getString(keyIndex));
                        } while (cursor.moveToNext());
                    }
                    IOUtils.closeQuietly(cursor);
                }
            })
            .subscribe(Actions.empty(), Actions.empty());
            // Empty when the provider returned nothing or any step threw, since the error handler
            // does nothing.
            return keyList.get();
        }
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        // Overloads without a namespace pass null, which the namespaced methods map to
        // "__default".
        return getBoolean(null, key, defValue);
    }

    @Override
    public String getConfig(@Nullable String namespace) {
        namespace = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        if (mainProcess) {
            init();
            List<WeaklyConfig> allConfigs = boxStore.boxFor(WeaklyConfig.class)
                    .query(WeaklyConfig_.namespace.equal(namespace))
                    .build()
                    .find();
            // Builds a flat JSON object of key to stored string. For example, rows k1="1" and
            // k2="true" give an object whose values are the strings "1" and "true", not a number
            // and a boolean.
            JSONObject configJson = new JSONObject();
            for (WeaklyConfig config : allConfigs) {
                configJson.put(config.key, config.value);
            }
            return configJson.toJSONString();
        } else {
            // Same synchronous provider pattern as getAllKeys. Each row adds its "key" and "value"
            // columns to the object carried out through the AtomicReference.
            AtomicReference<JSONObject> returnObject = new AtomicReference<>(new JSONObject());
            final String namespaceFinal = namespace;
            Observable.fromCallable(new Callable<Uri>() {
                @Override
                public Uri call() {
                    return new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(getAuthority())
                            .appendPath("weakly")
                            .appendPath("string")
                            .appendPath("single")
                            .appendQueryParameter("namespace", namespaceFinal)
                            .build();
                }
            })
                    .map(new Func1<Uri, Cursor>() {
                        @Override
                        public Cursor call(Uri uri) {
                            return contentResolver.query(uri, null, null, null, null);
                        }
                    })
                    .filter(Utils::isNotNull)
                    .doOnNext(new Action1<Cursor>() {
                        @Override
                        public void call(Cursor cursor) {
                            JSONObject configJson = returnObject.get();
                            if (cursor != null && cursor.moveToFirst()) {
                                int keyIndex = cursor.getColumnIndex("key");
                                int valueIndex = cursor.getColumnIndex("value");
                                do {
                                    configJson.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
                                } while (cursor.moveToNext());
                            }
                            IOUtils.closeQuietly(cursor);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
            // Serializes to "{}" when the provider gave nothing or a step failed.
            return returnObject.get().toJSONString();
        }
    }

    @Override
    public double getDouble(@NonNull String key, double defValue) {
        return getDouble(null, key, defValue);
    }

    @Override
    public float getFloat(@NonNull String key, float defValue) {
        return getFloat(null, key, defValue);
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        return getInt(null, key, defValue);
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        return getLong(null, key, defValue);
    }

    @Override
    @Nullable
    public <T> T getObject(@NonNull String key, @NonNull Class<T> clz) {
        return getObject(null, key, clz);
    }

    @Override
    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        return getString(null, key, defValue);
    }

    @Override
    public void putBatchObject(List<Pair<String, String>> configPairs) {
        putBatchObject(null, configPairs);
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        putBoolean(null, key, value);
    }

    @Override
    public void putDouble(@NonNull String key, double value) {
        putDouble(null, key, value);
    }

    @Override
    public void putFloat(@NonNull String key, float value) {
        putFloat(null, key, value);
    }

    @Override
    public void putInt(@NonNull String key, int value) {
        putInt(null, key, value);
    }

    @Override
    public void putLong(@NonNull String key, long value) {
        putLong(null, key, value);
    }

    @Override
    public void putObject(@NonNull String key, Object obj) {
        putObject(null, key, obj);
    }

    @Override
    public void putString(@NonNull String key, String value) {
        putString(null, key, value);
    }

    @Override
    public void remove(@NonNull String key) {
        remove(null, key);
    }

    @Override
    public void removeBatch(@NonNull Collection<String> keys) {
        removeBatch(null, keys);
    }

    @Override
    public void removeByNamespace(@NonNull String namespace) {
        // Both checks run before any work and throw on an empty namespace or on "__default", so
        // the default namespace cannot be wiped here and can only be cleared key by key through
        // removeBatch.
        Preconditions.requireNonEmptyWithMessage(namespace, "the namespace shouldn't be empty!");
        Preconditions.checkStateWithMessage(!TextUtils.equals(namespace, "__default"), "the namespace shouldn't be empty!");
        if (mainProcess) {
            // Main process clears the namespace's cache, then deletes its rows, both synchronously
            // on the caller's thread. Clearing makes later reads miss the cache and query the
            // database.
            Observable.just(namespace)
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            removeMemCache(s);
                        }
                    })
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            init();
                            boxStore.boxFor(WeaklyConfig.class)
                                    .query(WeaklyConfig_.namespace.equal(s))
                                    .build()
                                    .remove();
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            final String namespaceFinal = namespace;
            // The sub-process request is a delete on the batch path with only the namespace and no
            // selection arguments. removeBatch sends its keys to the same path as selection
            // arguments.
            reportSubProcessOperateData("removeByNamespace", namespace, "");
            Observable
                    .fromCallable(new Callable<Uri>() {
                        @Override
                        public Uri call() {
                            return new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority(getAuthority())
                                    .appendPath("weakly")
                                    .appendPath("string")
                                    .appendPath("batch")
                                    .appendQueryParameter("namespace", namespaceFinal)
                                    .build();
                        }
                    })
                    .map(new Func1<Uri, Integer>() {
                        @Override
                        public Integer call(Uri uri) {
                            return contentResolver.delete(uri, null, null);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    /**
     * 用给定配置整体替换命名空间下的数据，未包含的key会被删除
     *
     * @param namespace 命名空间
     * @param configPairs 配置dto
     */
    @Override
    public void trimBatchObject(@Nullable String namespace, List<Pair<String, String>> configPairs) {
        // Blank keys are dropped before any work in both branches.
        final String namespaceFinal = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        if (mainProcess) {
            // The doOnSubscribe clear runs when the chain is subscribed, before any pair is
            // emitted, so the cache ends up holding exactly the new pairs. The database replace
            // then runs on the db scheduler and may finish after this method returns.
            Observable.from(CollectionUtils.emptyIfNull(configPairs))
                    .filter(new Func1<Pair<String, String>, Boolean>() {
                        @Override
                        public Boolean call(Pair<String, String> stringStringPair) {
                            return !TextUtils.isEmpty(stringStringPair.first);
                        }
                    })
                    .doOnNext(new Action1<Pair<String, String>>() {
                        @Override
                        public void call(Pair<String, String> stringStringPair) {
                            updateMemCache(namespaceFinal, stringStringPair.first, stringStringPair.second);
                        }
                    })
                    .toList()
                    .filter(Utils::isNotNull)
                    .observeOn(PosSchedulers.getDbScheduler())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            removeMemCache(namespaceFinal);
                        }
                    })
                    .doOnNext(new Action1<List<Pair<String, String>>>() {
                        @Override
                        public void call(List<Pair<String, String>> list) {
                            putConfigs(namespaceFinal, list, true);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            // Each pair becomes a ContentValues with key and value columns and is logged. All of
            // them go in one bulkInsert to the trim path, with the namespace as a query parameter.
            Observable.from(CollectionUtils.emptyIfNull(configPairs))
                    .filter(new Func1<Pair<String, String>, Boolean>() {
                        @Override
                        public Boolean call(Pair<String, String> stringStringPair) {
                            return !TextUtils.isEmpty(stringStringPair.first);
                        }
                    })
                    .map(new Func1<Pair<String, String>, ContentValues>() {
                        @Override
                        public ContentValues call(Pair<String, String> stringStringPair) {
                            reportSubProcessOperateData("trimBatchObject", stringStringPair.first, stringStringPair.second);
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("key", stringStringPair.first);
                            contentValues.put("value", stringStringPair.second);
                            return contentValues;
                        }
                    })
                    .toList()
                    .filter(Utils::isNotNull)
                    .doOnNext(new Action1<List<ContentValues>>() {
                        @Override
                        public void call(List<ContentValues> list) {
                            final Uri uri = new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority(getAuthority())
                                    .appendPath("weakly")
                                    .appendPath("string")
                                    .appendPath("trim")
                                    .appendQueryParameter("namespace", namespaceFinal)
                                    .build();
                            final ContentValues[] contentValues = list.toArray(new ContentValues[list.size()]);
                            contentResolver.bulkInsert(uri, contentValues);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    /**
     * Runs the upsert and the optional trim inside one ObjectBox write transaction on the calling
     * thread, which is the db scheduler for both callers.
     */
    private void putConfigs(@NonNull final String finalNamespace, @NonNull final List<Pair<String, String>> finalPairList, boolean trim) {
        init();
        final Box<WeaklyConfig> box = boxStore.boxFor(WeaklyConfig.class);
        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                putConfigsInternal(box, finalNamespace, finalPairList, trim);
            }
        });
    }

    private void putConfigsInternal(Box<WeaklyConfig> box, @NonNull final String finalNamespace, @NonNull final List<Pair<String, String>> finalPairList, boolean trim) {
        // Collects every key of the incoming batch for the trim pass below.
        final Set<String> keySet = new HashSet<>();
        Observable.from(finalPairList)
                .map(new Func1<Pair<String, String>, WeaklyConfig>() {
                    @Override
                    public WeaklyConfig call(Pair<String, String> stringStringPair) {
                        keySet.add(stringStringPair.first);
                        // Reuses the stored row for this namespace and key, so put keeps its id
                        // and updates it in place; only when none is found is a new row built.
                        WeaklyConfig config = ObjectBoxUtils.findUnique(box
                                        .query(WeaklyConfig_.namespace.equal(finalNamespace)
                                                .and(WeaklyConfig_.key.equal(stringStringPair.first)))
                                        .build(),
                                "there are more than one weakly config record, the weakly config key is " + stringStringPair.first);
                        if (config == null) {
                            config = new WeaklyConfig();
                            config.namespace = finalNamespace;
                            config.key = stringStringPair.first;
                        }
                        config.value = stringStringPair.second;
                        return config;
                    }
                })
                .toList()
                .doOnNext(new Action1<List<WeaklyConfig>>() {
                    @Override
                    public void call(List<WeaklyConfig> list) {
                        // All rows are written with a single put after the whole list is built.
                        box.put(list);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
        // For example, stored keys a, b and c with a batch of a and d leave a updated and d new,
        // while b and c are removed by id.
        if (trim) {
            Observable.fromCallable(new Callable<List<WeaklyConfig>>() {
                @Override
                public List<WeaklyConfig> call() {
                    // This query runs after the put above in the same transaction, so the new rows
                    // are included and kept, because their keys are in keySet.
                    return box.query(WeaklyConfig_.namespace.equal(finalNamespace))
                            .build()
                            .find();
                }
            })
                    .flatMap(new Func1<List<WeaklyConfig>, Observable<WeaklyConfig>>() {
                        @Override
                        public Observable<WeaklyConfig> call(List<WeaklyConfig> weaklyConfigs) {
                            return Observable.from(weaklyConfigs);
                        }
                    })
                    .filter(new Func1<WeaklyConfig, Boolean>() {
                        @Override
                        public Boolean call(WeaklyConfig weaklyConfig) {
                            return !keySet.contains(weaklyConfig.key);
                        }
                    })
                    .map(new Func1<WeaklyConfig, Long>() {
                        @Override
                        public Long call(WeaklyConfig weaklyConfig) {
                            return weaklyConfig.id;
                        }
                    })
                    .toList()
                    .doOnNext(new Action1<List<Long>>() {
                        @Override
                        public void call(List<Long> ids) {
                            box.removeByIds(ids);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    /**
     * Turns the absence marker back into null, so this result alone cannot tell a cached miss from
     * an uncached key; hasMemCache makes that distinction. A stored value that is literally the
     * marker text also reads back as null.
     */
    @Nullable
    private String readMemCache(@NonNull String namespace, @NonNull String key) {
        final Map<String, String> namespaceMemCache = getNamespaceMemCache(namespace);
        final String s = namespaceMemCache.get(key);
        return TextUtils.equals(s, DEFAULT_NULL) ? null : s;
    }

    /**
     * Deletes with one namespace-and-key query per key inside one transaction, so every row
     * matching a key is removed.
     */
    private void removeBatchConfigs(@NonNull final String finalNamespace, @NonNull final Collection<String> finalKeyCollection) {
        init();
        final Box<WeaklyConfig> box = boxStore.boxFor(WeaklyConfig.class);
        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                for (String key : finalKeyCollection) {
                    box.query(WeaklyConfig_.namespace.equal(finalNamespace)
                                    .and(WeaklyConfig_.key.equal(key)))
                            .build()
                            .remove();
                }
            }
        });
    }

    /**
     * Drops the entry instead of marking it absent, so the next getString queries the database
     * again.
     */
    private void removeMemCache(@NonNull String namespace, @NonNull String key) {
        getNamespaceMemCache(namespace).remove(key);
    }

    /**
     * Logs each sub-process access with the event name and the given key and value. Any exception
     * from the logger is swallowed, so reporting never interrupts the storage call.
     */
    private void reportSubProcessOperateData(String event, String key, String value) {
        try {
            CodeLogger.obtainMessage()
                    .setScene("app")
                    .setModule("storage")
                    .setEvent(event)
                    .setLevel(0)
                    .setType(0)
                    .setTitle("【存储】子进程通过ContentProvider存取数据")
                    .putValue("key", key)
                    .putValue("value", value)
                    .report();
        } catch (Exception ignored) {
            // do nothing
        }
    }

    /**
     * Empties the namespace's inner map in place rather than removing it from memCache, so the
     * same map object stays shared.
     */
    private void removeMemCache(@NonNull String namespace) {
        final Map<String, String> namespaceMemCache = getNamespaceMemCache(namespace);
        namespaceMemCache.clear();
    }

    @Override
    public boolean getBoolean(@Nullable String namespace, @NonNull String key, boolean defValue) {
        // Boolean.valueOf is true only for "true", ignoring case. Any other stored text, such as
        // "1" or "yes", gives false rather than defValue, which is used only when nothing is
        // stored.
        final String s = getString(namespace, key, null);
        return s != null ? Boolean.valueOf(s) : defValue;
    }

    @Override
    public double getDouble(@Nullable String namespace, @NonNull String key, double defValue) {
        // A missing value returns defValue without parsing; otherwise defValue is also given to
        // NumberUtils as its fallback. The float, int and long getters follow the same pattern.
        final String s = getString(namespace, key, null);
        return s != null ? NumberUtils.parseDouble(s, defValue) : defValue;
    }

    @Override
    public float getFloat(@Nullable String namespace, @NonNull String key, float defValue) {
        final String s = getString(namespace, key, null);
        return s != null ? NumberUtils.parseFloat(s, defValue) : defValue;
    }

    @Override
    public int getInt(@Nullable String namespace, @NonNull String key, int defValue) {
        final String s = getString(namespace, key, null);
        return s != null ? NumberUtils.parseInt(s, defValue) : defValue;
    }

    @Override
    public long getLong(@Nullable String namespace, @NonNull String key, long defValue) {
        final String s = getString(namespace, key, null);
        return s != null ? NumberUtils.parseLong(s, defValue) : defValue;
    }

    @Override
    public <T> T getObject(@Nullable String namespace, @NonNull String key, @NonNull Class<T> clz) {
        // Returns null when nothing is stored. Otherwise fastjson parses the text into clz, and
        // text that is not valid JSON for clz makes parseObject throw to the caller.
        String s = getString(namespace, key, null);
        if (s == null) {
            return null;
        }
        return JSON.parseObject(s, clz);
    }

    @Override
    @Nullable
    public String getString(@Nullable String namespace, @NonNull String key, @Nullable String defValue) {
        // Throws on an empty key before the process branch, so neither the cache nor the provider
        // ever sees one.
        Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty!");
        final String finalNamespace = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        if (mainProcess) {
            String value;
            // A cache hit answers without the database, including a cached absence. Example: the
            // first getString("ns", "k", "x") with no row caches the marker for k and returns "x".
            // A second call hits the cache, readMemCache yields null, and "x" is returned again
            // without a query.
            if (hasMemCache(finalNamespace, key)) {
                value = readMemCache(finalNamespace, key);
            } else {
                init();
                WeaklyConfig config = ObjectBoxUtils.findUnique(boxStore.boxFor(WeaklyConfig.class)
                                .query(WeaklyConfig_.namespace.equal(finalNamespace)
                                        .and(WeaklyConfig_.key.equal(key)))
                                .build(),
                        "there are more than one weakly config record, the weakly config key is " + key);
                if (config != null) {
                    value = config.value;
                } else {
                    value = null;
                }
                // Caching a miss as the marker lets later misses skip the query too; puts replace
                // the entry and removes drop it.
                updateMemCache(finalNamespace, key, value);
            }
            return value != null ? value : defValue;
        } else {
            // Sub-process starts from defValue and replaces it with column 0 of the first row if
            // the provider returns one. The query URI carries both namespace and key, and the
            // chain runs synchronously, so the value is ready at the return.
            AtomicReference<String> atomicValue = new AtomicReference<>(defValue);
            reportSubProcessOperateData("getString", key, "");
            Observable
                    .fromCallable(new Callable<Uri>() {
                        @Override
                        public Uri call() {
                            return new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority(getAuthority())
                                    .appendPath("weakly")
                                    .appendPath("string")
                                    .appendPath("single")
                                    .appendQueryParameter("namespace", finalNamespace)
                                    .appendQueryParameter("key", key)
                                    .build();
                        }
                    })
                    .map(new Func1<Uri, Cursor>() {
                        @Override
                        public Cursor call(Uri uri) {
                            return contentResolver.query(uri, null, null, null, null);
                        }
                    })
                    .filter(Utils::isNotNull)
                    .doOnNext(new Action1<Cursor>() {
                        @Override
                        public void call(Cursor cursor) {
                            if (cursor.moveToFirst()) {
                                atomicValue.set(cursor.getString(0));
                            }
                            IOUtils.closeQuietly(cursor);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
            return atomicValue.get();
        }
    }

    @Override
    public void putBatchObject(@Nullable String namespace, List<Pair<String, String>> configPairs) {
        final String namespaceFinal = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        // The cache is updated for each pair on the caller's thread before the database write is
        // queued on the db scheduler. Reads in this process see the new values at once, even
        // though persistence finishes later.
        if (mainProcess) {
            Observable.from(CollectionUtils.emptyIfNull(configPairs))
                    .filter(new Func1<Pair<String, String>, Boolean>() {
                        @Override
                        public Boolean call(Pair<String, String> stringStringPair) {
                            return !TextUtils.isEmpty(stringStringPair.first);
                        }
                    })
                    .doOnNext(new Action1<Pair<String, String>>() {
                        @Override
                        public void call(Pair<String, String> stringStringPair) {
                            // A null value is cached as the absence marker, so getString returns
                            // the default immediately, while the row is stored with a null value.
                            updateMemCache(namespaceFinal, stringStringPair.first, stringStringPair.second);
                        }
                    })
                    .toList()
                    .filter(CollectionUtils::isNotEmpty)
                    .observeOn(PosSchedulers.getDbScheduler())
                    .doOnNext(new Action1<List<Pair<String, String>>>() {
                        @Override
                        public void call(List<Pair<String, String>> list) {
                            putConfigs(namespaceFinal, list, false);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            // Same key filtering and logging as trimBatchObject's sub-process branch, but empty
            // batches are skipped and the rows go to the batch path rather than the trim path.
            Observable.from(CollectionUtils.emptyIfNull(configPairs))
                    .filter(new Func1<Pair<String, String>, Boolean>() {
                        @Override
                        public Boolean call(Pair<String, String> stringStringPair) {
                            return !TextUtils.isEmpty(stringStringPair.first);
                        }
                    })
                    .map(new Func1<Pair<String, String>, ContentValues>() {
                        @Override
                        public ContentValues call(Pair<String, String> stringStringPair) {
                            reportSubProcessOperateData("putBatchObject", stringStringPair.first, stringStringPair.second);
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("key", stringStringPair.first);
                            contentValues.put("value", stringStringPair.second);
                            return contentValues;
                        }
                    })
                    .toList()
                    .filter(CollectionUtils::isNotEmpty)
                    .doOnNext(new Action1<List<ContentValues>>() {
                        @Override
                        public void call(List<ContentValues> list) {
                            final Uri uri = new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority(getAuthority())
                                    .appendPath("weakly")
                                    .appendPath("string")
                                    .appendPath("batch")
                                    .appendQueryParameter("namespace", namespaceFinal)
                                    .build();
                            final ContentValues[] contentValues = list.toArray(new ContentValues[list.size()]);
                            contentResolver.bulkInsert(uri, contentValues);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    @Override
    public void putBoolean(@Nullable String namespace, @NonNull String key, boolean value) {
        // Typed puts store String.valueOf text. For example, putInt 5 stores "5" and putBoolean
        // true stores "true", which the matching getters parse back.
        putString(namespace, key, String.valueOf(value));
    }

    @Override
    public void putDouble(@Nullable String namespace, @NonNull String key, double value) {
        putString(namespace, key, String.valueOf(value));
    }

    @Override
    public void putFloat(@Nullable String namespace, @NonNull String key, float value) {
        putString(namespace, key, String.valueOf(value));
    }

    @Override
    public void putInt(@Nullable String namespace, @NonNull String key, int value) {
        putString(namespace, key, String.valueOf(value));
    }

    @Override
    public void putLong(@Nullable String namespace, @NonNull String key, long value) {
        putString(namespace, key, String.valueOf(value));
    }

    @Override
    public void putObject(@Nullable String namespace, @NonNull String key, Object obj) {
        // Stores the object as fastjson text, which getObject parses with the requested class.
        putString(namespace, key, JSON.toJSONString(obj));
    }

    @Override
    public void putString(@Nullable String namespace, @NonNull String key, String value) {
        Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty!");
        // Single puts reuse the batch path, so they get its cache update and its asynchronous
        // database write.
        putBatchObject(namespace, Collections.singletonList(Pair.create(key, value)));
    }

    @Override
    public void remove(@Nullable String namespace, @NonNull String key) {
        Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty!");
        // Single removes reuse removeBatch after this key check, so in the main process the delete
        // is synchronous.
        removeBatch(namespace, Collections.singleton(key));
    }

    @Override
    public void removeBatch(@Nullable String namespace, @NonNull Collection<String> keys) {
        final String namespaceFinal = StringUtils.getOrDefaultIfEmpty(namespace, "__default");
        // Main process skips blank keys, drops each remaining key from the cache, and runs the
        // database delete synchronously on the caller's thread in one transaction. An empty or
        // all-blank collection does nothing.
        if (mainProcess) {
            Observable.from(CollectionUtils.emptyIfNull(keys))
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return !TextUtils.isEmpty(s);
                        }
                    })
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            removeMemCache(namespaceFinal, s);
                        }
                    })
                    .toList()
                    .filter(CollectionUtils::isNotEmpty)
                    .doOnNext(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> list) {
                            removeBatchConfigs(namespaceFinal, list);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            // Sub-process sends the namespace in the URI and the keys as selection arguments to a
            // delete on the batch path; blank keys are not filtered here. The log entry records
            // the namespace in its key field.
            reportSubProcessOperateData("removeBatch", namespace, "");
            Observable
                    .fromCallable(new Callable<Uri>() {
                        @Override
                        public Uri call() {
                            return new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority(getAuthority())
                                    .appendPath("weakly")
                                    .appendPath("string")
                                    .appendPath("batch")
                                    .appendQueryParameter("namespace", namespaceFinal)
                                    .build();
                        }
                    })
                    .map(new Func1<Uri, Integer>() {
                        @Override
                        public Integer call(Uri uri) {
                            return contentResolver.delete(uri, null, keys.toArray(new String[keys.size()]));
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    /**
     * Used only to swap a null value for the absence marker when caching.
     */
    @NonNull
    private static String defaultString(@Nullable final String orgStr, @NonNull final String defaultStr) {
        return orgStr == null ? defaultStr : orgStr;
    }

    /**
     * Uses containsKey rather than get, so a key cached with the marker counts as cached and
     * getString skips the database.
     */
    private boolean hasMemCache(@NonNull String namespace, @NonNull String key) {
        return getNamespaceMemCache(namespace).containsKey(key);
    }

    /**
     * Every cache write goes through here, so null never reaches the ConcurrentHashMap, which
     * rejects null values.
     */
    private void updateMemCache(@NonNull String namespace, @NonNull String key, @Nullable String value) {
        final Map<String, String> namespaceMemCache = getNamespaceMemCache(namespace);
        namespaceMemCache.put(key, defaultString(value, DEFAULT_NULL));
    }

}
