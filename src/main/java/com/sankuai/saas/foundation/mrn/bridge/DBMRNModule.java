/*
 * Bridges React Native to the app's DBService under the name db, letting JS run single SQL
 * statements, batches in a transaction and queries, and read or set a database version. Each
 * bridge method builds an RxJava chain that reads its arguments inside fromCallable, hands them to
 * the DBService obtained from BundlePlatform, and subscribes on the io scheduler so the work
 * leaves the calling thread. Results and failures reach JS only through the Promise, in doOnNext
 * and doOnError. The final subscribe uses empty actions, so an error is not rethrown after the
 * rejection. Query cursors are turned into fastjson rows by convertCursorToList before being
 * converted to a native map.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.storage.DBService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
@ReactModule(name = DBMRNModule.MODULE_NAME)
public class DBMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "db";

    /**
     * Convert table cursor to {@link com.alibaba.fastjson.JSONArray}
     */
    private static com.alibaba.fastjson.JSONArray convertCursorToList(Cursor cursor) {
        // Each row becomes one JSONObject keyed by column name and typed by the column's runtime
        // type: INTEGER as long, FLOAT as double, STRING as String, BLOB as byte[], and NULL as an
        // explicit null entry. For example, a row (id=3, name='a') yields {"id":3,"name":"a"}. A
        // null cursor gives an empty array.
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        if (cursor == null) {
            return list;
        }
        // The finally block closes the cursor even if reading a row throws, so the caller must not
        // use the cursor after this returns.
        try {
            while (cursor.moveToNext()) {
                com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String cname = cursor.getColumnName(i);
                    int dtype = cursor.getType(i);
                    // A type code outside the five cases matches no branch, and that column is
                    // left out of the row.
                    switch (dtype) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            data.put(cname, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            data.put(cname, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            data.put(cname, cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            data.put(cname, cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            data.put(cname, null);
                            break;
                    }
                }
                list.add(data);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return list;
    }

    @SuppressWarnings("unused")
    public DBMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void execInTransaction(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(() -> {
            ReadableArray sqls = null;
            List<String> sqlList = new ArrayList<>();
            if (params.hasKey("sqls")) {
                sqls = params.getArray("sqls");
            }
            // A missing or null sqls array gives an empty list, which is still passed to
            // execInTransaction. Every element is read with getString, so the array is expected to
            // hold strings only.
            int sqlSize = sqls == null ? 0 : sqls.size();
            for (int i = 0; i < sqlSize; i++) {
                sqlList.add(sqls.getString(i));
            }
            return sqlList;
        }).flatMap(list -> BundlePlatform.getService(DBService.class).execInTransaction(list)).doOnNext(result -> {
            // Only true resolves, with null. A false result carries no error detail, so it is
            // reported as a rejection with the generic message.
            if (result && promise != null) {
                promise.resolve(null);
            } else if (promise != null) {
                promise.reject("-1", "unknown exception");
            }
        }).doOnError(e -> {
                    if (promise != null) {
                        promise.reject("-1", e);
                    }
                }
        ).subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void execSql(final ReadableMap params, final Promise promise) {
        // A missing sql key leaves sql null, and that null is passed straight on to
        // DBService.execSql.
        Observable.fromCallable(() -> {
            String sql = null;
            if (params.hasKey("sql")) {
                sql = params.getString("sql");
            }
            return sql;
        }).flatMap(sql -> BundlePlatform.getService(DBService.class).execSql(sql)).doOnNext(result -> {
            if (result && promise != null) {
                promise.resolve(null);
            } else if (promise != null) {
                promise.reject("-1", "unknown exception");
            }
        }).doOnError(e -> {
                    if (promise != null) {
                        promise.reject("-1", e);
                    }
                }
        ).subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void getVersion(final Promise promise) {
        // This chain starts from the service's own Observable, so no argument parsing is wrapped
        // in fromCallable. The emitted version is returned to JS as {version: n}.
        BundlePlatform.getService(DBService.class)
                .getVersion()
                .doOnNext(version -> {
                    WritableMap result = Arguments.createMap();
                    result.putInt("version", version);
                    if (promise != null) {
                        promise.resolve(result);
                    }
                })
                .doOnError(e -> {
                            if (promise != null) {
                                promise.reject("-1", e);
                            }
                        }
                ).subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void querySql(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(() -> {
            String sql = null;
            if (params.hasKey("sql")) {
                sql = params.getString("sql");
            }
            return sql;
        }).flatMap(sql -> BundlePlatform.getService(DBService.class).querySql(sql))
                .map(DBMRNModule::convertCursorToList)
                .map(array -> {
                    JSONObject object = new JSONObject();
                    object.put("result", array);
                    return object;
                })
                .doOnNext(object -> {
                    if (promise != null) {
                        promise.resolve(Arguments.makeNativeMap(object));
                    }
                })
                .doOnError(e -> {
                            if (promise != null) {
                                promise.reject("-1", e);
                            }
                        }
                ).subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void setVersion(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(() -> {
            // SafeReadableMap.getInt is given -1 as its fallback, and its return value is
            // forwarded to setVersion with no range check here. The value the service emits is
            // ignored, and the Promise resolves null.
            SafeReadableMap safeReadableMap = new SafeReadableMap(params);
            return safeReadableMap.getInt("version", -1);
        })
                .flatMap(version -> BundlePlatform.getService(DBService.class).setVersion(version))
                .doOnNext(result -> {
                    if (promise != null) {
                        promise.resolve(null);
                    }
                })
                .doOnError(e -> {
                            if (promise != null) {
                                promise.reject("-1", e);
                            }
                        }
                ).subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Use execInTransaction instead.
     */
    @ReactMethod
    @Deprecated
    public void execInTranstion(final ReadableMap params, final Promise promise) {
        execInTransaction(params, promise);
    }
}
