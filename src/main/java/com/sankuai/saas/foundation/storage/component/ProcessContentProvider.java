/*
 * Exposes the weakly and cache config services to other processes through a content provider.
 * onCreate maps URIs under the package-derived authority to operation codes. bulkInsert, delete
 * and query turn ContentValues rows, selection args and URI query parameters into calls on
 * services fetched from BundlePlatform at call time. Values move as strings, and a read answers
 * with a one-column, one-row cursor. In beta builds, empty namespaces or keys fail precondition
 * checks and unsupported routes throw; other builds let these fall through to a zero or null
 * result.
 */
package com.sankuai.saas.foundation.storage.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 跨进程文件配置访问
 *
 */
public final class ProcessContentProvider extends ContentProvider {

    /**
     * Created in onCreate; when there is no context it has no routes, so every URI yields
     * NO_MATCH.
     */
    private UriMatcher uriMatcher;
    /**
     * These names serve both as ContentValues keys and as URI query parameter names; namespace and
     * key travel in the query string.
     */
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_NAMESPACE = "namespace";

    /**
     * Paths are built as store/type/mode, for example weakly/string/batch or cache/string/single.
     */
    public static final String PATH_BATCH = "batch";
    public static final String PATH_CACHE = "cache";
    public static final String PATH_SINGLE = "single";
    public static final String PATH_STRING = "string";
    public static final String PATH_WEAKLY = "weakly";
    public static final String PATH_TRIM = "trim";

    private static final int CODE_WEAKLY_STRING_SINGLE = 1;
    private static final int CODE_WEAKLY_STRING_BATCH = 2;
    private static final int CODE_WEAKLY_STRING_TRIM = 3;

    private static final int CODE_CACHE_STRING_SINGLE = 11;
    private static final int CODE_CACHE_STRING_BATCH = 12;

    // fill this parameter 'value' only
    private static final String[] COLUMNS = new String[]{"value"};

    /**
     * Reads the namespace from the URI and turns each ContentValues row into one key/value pair,
     * with null for a missing column. It returns the number of rows passed in, not a count
     * confirmed by the service; three rows give a return of 3.
     */
    private int weaklyStringBatch(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final String namespace = uri.getQueryParameter(COLUMN_NAMESPACE);
        // Only beta builds enforce a namespace; elsewhere a missing parameter passes null through
        // to putBatchObject.
        if (SaContext.isBeta()) {
            Preconditions.requireNonEmptyWithMessage(namespace, "the namespace shouldn't be empty");
        }
        List<Pair<String, String>> list = new LinkedList<>();
        for (ContentValues value : values) {
            list.add(Pair.create(value.getAsString(COLUMN_KEY), value.getAsString(COLUMN_VALUE)));
        }
        BundlePlatform.getService(WeaklyConfigService.class).putBatchObject(namespace, list);
        return list.size();
    }

    /**
     * Same row-to-pair conversion and counting as weaklyStringBatch, but the list goes to
     * trimBatchObject.
     */
    private int weaklyStringTrim(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final String namespace = uri.getQueryParameter(COLUMN_NAMESPACE);
        if (SaContext.isBeta()) {
            Preconditions.requireNonEmptyWithMessage(namespace, "the namespace shouldn't be empty");
        }
        List<Pair<String, String>> list = new LinkedList<>();
        for (ContentValues value : values) {
            list.add(Pair.create(value.getAsString(COLUMN_KEY), value.getAsString(COLUMN_VALUE)));
        }
        BundlePlatform.getService(WeaklyConfigService.class).trimBatchObject(namespace, list);
        return list.size();
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int result = 0;
        switch (uriMatcher.match(uri)) {
            // Single routes are read-only here: beta fails loudly and other builds report zero
            // rows.
            case CODE_WEAKLY_STRING_SINGLE:
            case CODE_CACHE_STRING_SINGLE: {
                if (SaContext.isBeta()) {
                    throw new UnsupportedOperationException("bulk operation don't support single insert");
                }
                return 0;
            }
            case CODE_WEAKLY_STRING_BATCH: {
                result = weaklyStringBatch(uri, values);
                break;
            }
            case CODE_CACHE_STRING_BATCH: {
                // The cache store has no namespace, so any namespace parameter on this URI is
                // ignored.
                List<Pair<String, String>> list = new LinkedList<>();
                for (ContentValues value : values) {
                    list.add(Pair.create(value.getAsString(COLUMN_KEY), value.getAsString(COLUMN_VALUE)));
                }
                BundlePlatform.getService(CacheConfigService.class).putBatchObject(list);
                result = list.size();
                break;
            }
            case CODE_WEAKLY_STRING_TRIM: {
                result = weaklyStringTrim(uri, values);
                break;
            }
            // Unmatched URIs insert nothing and return 0.
            default: {
                break;
            }
        }
        return result;
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Keys to delete come from selectionArgs; the selection string itself is never read.
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case CODE_WEAKLY_STRING_SINGLE:
            case CODE_CACHE_STRING_SINGLE: {
                if (SaContext.isBeta()) {
                    throw new UnsupportedOperationException("delete operation don't support single delete");
                }
                return 0;
            }
            case CODE_WEAKLY_STRING_BATCH: {
                String namespace = uri.getQueryParameter(COLUMN_NAMESPACE);
                if (SaContext.isBeta()) {
                    Preconditions.requireNonEmptyWithMessage(namespace, "the namespace shouldn't be empty");
                }
                // With args, only those keys are removed; for example, ["a","b"] removes two keys
                // and returns 2. With no args the whole namespace is removed, yet the method
                // returns 0.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    BundlePlatform.getService(WeaklyConfigService.class)
                            .removeBatch(namespace, Arrays.asList(selectionArgs));
                    result = selectionArgs.length;
                } else {
                    BundlePlatform.getService(WeaklyConfigService.class).removeByNamespace(namespace);
                }
                break;
            }
            case CODE_CACHE_STRING_BATCH: {
                // Without selection args nothing is removed from the cache store and the result
                // stays 0.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    BundlePlatform.getService(CacheConfigService.class).removeBatch(Arrays.asList(selectionArgs));
                    result = selectionArgs.length;
                }
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // NO_MATCH is given for the root node.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        if (context != null) {
            final String authority = context.getPackageName() + ".storage.config";
            uriMatcher.addURI(authority, PATH_WEAKLY + "/" + PATH_STRING + "/" + PATH_SINGLE,
                    CODE_WEAKLY_STRING_SINGLE);
            uriMatcher.addURI(authority, PATH_WEAKLY + "/" + PATH_STRING + "/" + PATH_BATCH,
                    CODE_WEAKLY_STRING_BATCH);
            uriMatcher.addURI(authority, PATH_WEAKLY + "/" + PATH_STRING + "/" + PATH_TRIM,
                    CODE_WEAKLY_STRING_TRIM);

            uriMatcher.addURI(authority, PATH_CACHE + "/" + PATH_STRING + "/" + PATH_SINGLE,
                    CODE_CACHE_STRING_SINGLE);
            uriMatcher.addURI(authority, PATH_CACHE + "/" + PATH_STRING + "/" + PATH_BATCH,
                    CODE_CACHE_STRING_BATCH);
        }
        // Returns false when there is no context, in which case no routes were registered.
        return context != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        // Only the two single routes are readable, and both take their arguments from URI query
        // parameters rather than selection.
        switch (uriMatcher.match(uri)) {
            case CODE_WEAKLY_STRING_SINGLE: {
                String namespace = uri.getQueryParameter(COLUMN_NAMESPACE);
                String key = uri.getQueryParameter(COLUMN_KEY);
                if (SaContext.isBeta()) {
                    Preconditions.requireNonEmptyWithMessage(namespace, "the namespace shouldn't be empty");
                    Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty");
                }
                // Holds exactly one row; the value cell is null when the key is absent because the
                // default passed is null.
                MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
                String value = BundlePlatform.getService(WeaklyConfigService.class)
                        .getString(namespace, key, null);
                cursor.newRow().add(value);
                return cursor;
            }
            // Cache reads take only a key; no namespace is involved.
            case CODE_CACHE_STRING_SINGLE: {
                String key = uri.getQueryParameter(COLUMN_KEY);
                if (SaContext.isBeta()) {
                    Preconditions.requireNonEmptyWithMessage(key, "the key shouldn't be empty");
                }
                MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
                String value = BundlePlatform.getService(CacheConfigService.class)
                        .getString(key, null);
                cursor.newRow().add(value);
                return cursor;
            }
            default:
                // Unmatched or batch URIs throw in beta and return a null cursor otherwise.
                if (SaContext.isBeta()) {
                    throw new UnsupportedOperationException("don't support this operation");
                }
                break;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Single inserts are not routed; writes arrive only through bulkInsert.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        // Updates are not supported and always report zero rows changed.
        return 0;
    }
}
