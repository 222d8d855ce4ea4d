package com.sankuai.saas.foundation.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Actions;

@Service(service = CacheConfigService.class)
final class CacheConfigServiceImpl extends ABundleService implements CacheConfigService {
    /**
     * Marker stored for a null value, which readMemCache turns back into null; a real value with
     * this exact text also reads back as null.
     */
    private static final String DEFAULT_NULL = "NULL_null";

    /**
     * Built lazily by getAuthority; it is volatile so other threads see it, and concurrent first
     * calls just compute the same string.
     */
    private static volatile String AUTHORITY = null;
    /**
     * Null in the main process, where every method branches to memCache and never touches it.
     */
    private final ContentResolver cr;
    /**
     * ConcurrentHashMap rejects null values, which is why updateMemCache stores DEFAULT_NULL in
     * their place.
     */
    private final Map<String, String> memCache;
    /**
     * Fixed at construction; every method uses it to choose between memCache and the
     * ContentResolver.
     */
    private final boolean mainProcess;

    CacheConfigServiceImpl() {
        memCache = new ConcurrentHashMap<>();
        mainProcess = Utils.isMainProcess();
        cr = mainProcess ? null : SaContext.getContext().getContentResolver();
    }

    private static String getAuthority() {
        if (TextUtils.isEmpty(AUTHORITY)) {
            AUTHORITY = SaContext.getContext().getPackageName() + ".storage.config";
        }
        return AUTHORITY;
    }

    private void putBatchObjectInternal(List<Pair<String, String>> entry) {
        // Pairs with empty keys are skipped, and the rest are written in list order, so a later
        // duplicate key overwrites an earlier one.
        Observable.from(entry).filter(pair -> !TextUtils.isEmpty(pair.first))
                .doOnNext(pair -> updateMemCache(pair.first, pair.second))
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Nullable
    private String readMemCache(@NonNull String key) {
        // get returns null for an absent key and the marker for a stored null; both become null
        // here, so callers fall back to their default either way.
        String r = memCache.get(key);
        return TextUtils.equals(r, DEFAULT_NULL) ? null : r;
    }

    private void removeBatchInternal(@NonNull Collection<String> keySet) {
        // fromCallable defers reading keySet; an empty collection stops at the first filter, and
        // empty keys are skipped one by one.
        Observable.fromCallable(() -> keySet)
                .filter(CollectionUtils::isNotEmpty).flatMap(Observable::from).filter(s -> !TextUtils.isEmpty(s))
                .doOnNext(this::removeMemCache).subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        String value = getString(key, null);
        // Boolean.valueOf is true only for "true" ignoring case, so a stored "1" or "yes" gives
        // false, not defValue.
        return value != null ? Boolean.valueOf(value) : defValue;
    }

    @Override
    public double getDouble(@NonNull String key, double defValue) {
        String value = getString(key, null);
        // Only a present value reaches NumberUtils, with defValue passed along as its fallback.
        return value != null ? NumberUtils.parseDouble(value, defValue) : defValue;
    }

    @Override
    public float getFloat(@NonNull String key, float defValue) {
        String value = getString(key, null);
        return value != null ? NumberUtils.parseFloat(value, defValue) : defValue;
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        String value = getString(key, null);
        return value != null ? NumberUtils.parseInt(value, defValue) : defValue;
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        String value = getString(key, null);
        return value != null ? NumberUtils.parseLong(value, defValue) : defValue;
    }

    @Override
    @Nullable
    public <T> T getObject(@NonNull String key, @NonNull Class<T> clz) {
        String value = getString(key, null);
        if (value == null) {
            return null;
        }
        // putObject writes fastjson text, so this parses it back into clz; a missing key or a
        // stored null returns null before any parsing.
        return JSON.parseObject(value, clz);
    }

    @Override
    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultStr) {
        if (mainProcess) {
            return getStringInternal(key, defaultStr);
        } else {
            // The holder starts at defaultStr, so a null cursor, an empty cursor or a swallowed
            // error all return the default; a holder is needed because the lambda cannot assign a
            // local.
            AtomicReference<String> value = new AtomicReference<>(defaultStr);
            Observable.fromCallable(() -> new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority()).appendPath("cache")
                    .appendPath("string").appendPath("single").appendQueryParameter("key", key).build())
                    .map(uri -> cr.query(uri, null, null, null, null)).filter(Utils::isNotNull).doOnNext(cursor -> {
                        // Only the first column of the first row is read, and the cursor is closed
                        // whether or not a row exists.
                        if (cursor.moveToFirst()) {
                            value.set(cursor.getString(0));
                        }
                        IOUtils.closeQuietly(cursor);
                    }).subscribe(Actions.empty(), Actions.empty());
            return value.get();
        }
    }

    @Override
    public void putBatchObject(List<Pair<String, String>> entry) {
        // A null list becomes empty, so both branches do nothing for it.
        entry = CollectionUtils.emptyIfNull(entry);
        if (mainProcess) {
            putBatchObjectInternal(entry);
        } else {
            // Pairs with empty keys are dropped and the rest are collected into one list. If any
            // remain, they go in a single bulkInsert to cache/string/batch with key and value
            // columns; otherwise nothing is sent.
            Observable.from(entry).filter(pair -> !TextUtils.isEmpty(pair.first)).toList()
                    .filter(CollectionUtils::isNotEmpty).map(value -> {
                ContentValues[] cvs = new ContentValues[value.size()];
                for (int i = 0, n = value.size(); i < n; i++) {
                    cvs[i] = new ContentValues();
                    cvs[i].put("key", value.get(i).first);
                    cvs[i].put("value", value.get(i).second);
                }
                return cvs;
            }).doOnNext(cvs -> {
                Uri uri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority()).appendPath("cache")
                        .appendPath("string").appendPath("batch").build();
                cr.bulkInsert(uri, cvs);
            }).subscribe(Actions.empty(), Actions.empty());
        }
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        // Typed puts store the String.valueOf text, e.g. true becomes "true" and 3.5f becomes
        // "3.5", which the matching getter parses back.
        putString(key, String.valueOf(value));
    }

    @Override
    public void putDouble(@NonNull String key, double value) {
        putString(key, String.valueOf(value));
    }

    @Override
    public void putFloat(@NonNull String key, float value) {
        putString(key, String.valueOf(value));
    }

    @Override
    public void putInt(@NonNull String key, int value) {
        putString(key, String.valueOf(value));
    }

    @Override
    public void putLong(@NonNull String key, long value) {
        putString(key, String.valueOf(value));
    }

    @Override
    public void putObject(@NonNull String key, Object obj) {
        putString(key, JSON.toJSONString(obj));
    }

    @Override
    public void putString(@NonNull String key, String value) {
        // An empty key is rejected here, whereas putBatchObject silently skips such pairs.
        Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty!");
        putBatchObject(Collections.singletonList(Pair.create(key, value)));
    }

    @Override
    public void remove(@NonNull String key) {
        // An empty key is rejected here, whereas removeBatch only skips empty keys in the main
        // process.
        Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty!");
        removeBatch(Collections.singleton(key));
    }

    @Override
    public void removeBatch(@NonNull Collection<String> keySet) {
        if (mainProcess) {
            removeBatchInternal(keySet);
        } else {
            // In other processes the keys go as the selection arguments of one delete on
            // cache/string/batch, with a null selection, and the returned count is discarded.
            Observable.fromCallable(() -> new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority()).appendPath("cache")
                    .appendPath("string").appendPath("batch").build())
                    .map(uri -> cr.delete(uri, null, keySet.toArray(new String[keySet.size()])))
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    @NonNull
    private static String defaultString(@Nullable String value, @NonNull String defaultStr) {
        return value == null ? defaultStr : value;
    }

    private String getStringInternal(@NonNull String key, @Nullable String defaultStr) {
        String r = readMemCache(key);
        return r != null ? r : defaultStr;
    }

    private boolean hasMemCache(@NonNull String key) {
        return memCache.containsKey(key);
    }

    private void removeMemCache(@NonNull String key) {
        memCache.remove(key);
    }

    private void updateMemCache(@NonNull String key, @Nullable String value) {
        // A null value is stored as DEFAULT_NULL, so the key exists in memCache yet reads back as
        // null.
        memCache.put(key, defaultString(value, DEFAULT_NULL));
    }

}
