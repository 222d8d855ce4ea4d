/*
 * Stores babel responses in a SQLite table through CacheDBOperateImpl, keyed by request url, with
 * the result bytes, the store time and the headers as a JSON object with lowercased keys. getCache
 * reads the row when subscribed and marks the response valid according to the request's cache
 * type; putCache inserts the row or overwrites it. Expiry is decided only by isValid: an expired
 * row is still returned, just marked invalid.
 */
package com.dianping.babel.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;
import com.dianping.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;

/**
 * The babel client's cache, one row per url (body, time stored, headers). An entry answers its
 * request while it is valid for the request's cache type: NORMAL 5 minutes, HOURLY an hour, DAILY
 * the same (China) day, SERVICE the server's Cache-Policy seconds, CRITICAL always.
 */
public class RxDPNetworkCacheService {

    private static final String TABLE = "babel";
    /**
     * 300000 ms; HOURLY_MS below is 3600000 ms.
     */
    private static final long NORMAL_MS = 5 * 60 * 1000;
    private static final long HOURLY_MS = 60 * 60 * 1000;

    private final CacheDBOperateImpl db;

    private static class Helper extends CacheDatabaseHelper {
        Helper(Context context) {
            super(context, "babelcache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change discards every stored entry rather than migrating it.
            dropTable(db, TABLE);
            onCreate(db);
        }
    }

    public RxDPNetworkCacheService(Context context) {
        db = new CacheDBOperateImpl(new Helper(context), TABLE);
    }

    /**
     * One response: the entry (valid or not), or an empty invalid response when there is none.
     */
    public Observable<Response> getCache(final Request request) {
        // defer postpones the database read until subscription, on whatever thread subscribes, and
        // repeats it for each subscriber.
        return Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                return Observable.just(read(request));
            }
        });
    }

    private Response read(Request request) {
        Cache cache = db.get(request.getUrl());
        if (cache == null || cache.data == null) {
            // A miss still emits one item, with status 0 and not successful, so subscribers need
            // no empty-stream case.
            return new Response(0, null, null, null, "no cache", false, 0).setValid(false);
        }
        Map<String, String> headers = fromJson(cache.headers);
        // The store time stands in as server time; content stays null because only the encoded
        // result is stored.
        return new Response(200, cache.data, headers, null, null, true, cache.time)
                .setValid(isValid(request.getCacheType(), cache.time, headers, System.currentTimeMillis()));
    }

    private static boolean isValid(CacheType type, long stored, Map<String, String> headers, long now) {
        // A negative age, meaning a store time ahead of the clock, fails NORMAL, HOURLY and DAILY.
        long age = now - stored;
        if (type == null) {
            return false;
        }
        switch (type) {
            case NORMAL:
                return age >= 0 && age <= NORMAL_MS;
            case HOURLY:
                return age >= 0 && age <= HOURLY_MS;
            case DAILY:
                // Valid while the row was stored at or after the start of now's China day: a row
                // stored at 23:50 turns invalid at 00:00.
                return age >= 0 && stored >= DateUtils.getChinaDayStart(now);
            case SERVICE:
                String policy = headers.get("cache-policy");
                try {
                    // The header key is lowercase because toJson lowercased it. A policy of 60
                    // stored at t stays valid through t + 60000 ms; a non-number makes the entry
                    // invalid.
                    return policy != null && now <= stored + 1000 * Long.parseLong(policy.trim());
                } catch (NumberFormatException e) {
                    return false;
                }
            case CRITICAL:
                // Valid at any age.
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores a response's result (the encoded archive) under its request's url; a response without
     * one is not stored.
     */
    public void putCache(Request request, Response response) {
        if (response == null || response.result() == null) {
            return;
        }
        String key = request.getUrl();
        long now = System.currentTimeMillis();
        String headers = toJson(response.getHeaders());
        // A negative timestamp from the store leads to an insert; otherwise the row's data, time
        // and headers are overwritten.
        if (db.getTimestamp(key) < 0) {
            db.insert(key, response.result(), now, headers);
        } else {
            db.update(key, response.result(), now, headers);
        }
    }

    private static String toJson(Map<String, String> headers) {
        JSONObject json = new JSONObject();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                try {
                    // Lowercasing makes keys that differ only in case collide; the one met later
                    // in the map's iteration wins.
                    json.put(header.getKey().toLowerCase(), header.getValue());
                } catch (JSONException ignore) {
                }
            }
        }
        return json.toString();
    }

    private static Map<String, String> fromJson(String json) {
        Map<String, String> headers = new HashMap<>();
        // Null or unparsable JSON gives an empty map, so SERVICE lookups see no policy instead of
        // failing.
        if (json == null) {
            return headers;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, object.optString(key));
            }
        } catch (JSONException ignore) {
        }
        return headers;
    }
}
