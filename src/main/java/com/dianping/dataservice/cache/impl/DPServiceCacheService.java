/*
 * Serves HTTP requests from the SQLite cache and can revalidate them with the server. exec records
 * a Session per request in sessions and posts it to a worker looper. The worker reads the cached
 * entry; when it has a body, an etag and a stored timestamp already passed, it sends a conditional
 * GET through httpService and stores any 2xx result. Results are posted to the main looper, which
 * removes the session before calling the handler, so abort only needs to remove the session to
 * drop the callback. count holds the row count in memory: it is seeded from the database and
 * changed only by storeResponse and removeByKey.
 */
package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.util.Daemon;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DPServiceCacheService implements CacheService {
    private static final String TAG = "dpservicecache";
    private final AtomicInteger count = new AtomicInteger();
    private ICacheDBOperate cacheDb;
    private HttpService httpService;
    /**
     * Runs on the main thread. Removing the session first means that a callback is skipped when
     * abort already removed it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Session queued = (Session) message.obj;
            Session session = DPServiceCacheService.this.sessions.remove(queued.request);
            if (session != null) {
                Response response = session.response;
                if (response.result() != null) {
                    ((RequestHandler) session.handler).onSuccess(session.request, response);
                } else {
                    ((RequestHandler) session.handler).onFailure(session.request, response);
                }
            }
        }
    };
    /**
     * Runs on the Daemon looper, so database reads and request setup happen off the main thread.
     * It looks the session up again, so a request aborted before this message runs is skipped.
     */
    private final Handler workerHandler = new Handler(Daemon.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Session session = DPServiceCacheService.this.sessions.get(((Session) msg.obj).request);
            if (session != null) {
                BasicCacheResponse cachedResponse = DPServiceCacheService.this.execSync(session.request);
                List<NameValuePair> headers = new ArrayList<>();
                // Cache-Support: true is added on every lookup, whether or not revalidation
                // follows.
                headers.add(new BasicNameValuePair("Cache-Support", "true"));
                session.request.addHeaders(headers);
                // Revalidates only when there is a cached body, the current time is past the
                // stored timestamp and the cached headers have a non-empty etag. The stored
                // timestamp is store time plus Cache-Policy seconds, so a policy of 60 saved at t
                // revalidates after t + 60000. Otherwise the cached response, hit or miss, is
                // delivered as is.
                if (cachedResponse.result() != null && System.currentTimeMillis() > cachedResponse.getTimestamp() && !TextUtils.isEmpty(DPServiceCacheService.this.getHeaderValue(cachedResponse.headers(), "etag", ""))) {
                    JSONObject jo = null;
                    try {
                        // Headers were saved by headersToJson with lowercased names, which is why
                        // the lookups below use lowercase keys; optString turns a missing
                        // last-modified into an empty string.
                        jo = new JSONObject(cachedResponse.getHeadersJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    headers.clear();
                    headers.add(new BasicNameValuePair("If-None-Match", jo.optString("etag")));
                    headers.add(new BasicNameValuePair("If-Modified-Since", jo.optString("last-modified")));
                    session.request.addHeaders(headers);
                    // The conditional GET copies the original URL and all request headers,
                    // including the ones just added.
                    DPServiceCacheService.this.getHttpService().exec(new BasicHttpRequest(session.request.url(), "GET", null, session.request.headers()), new FullRequestHandle<HttpRequest, HttpResponse>() {
                        @Override
                        public void onStart(HttpRequest request) {
                            session.startTime = -SystemClock.elapsedRealtime();
                        }

                        @Override
                        public void onProgress(HttpRequest request, int consumedLength, int totalLength) {
                        }

                        @Override
                        public void onFailure(HttpRequest request, HttpResponse response) {
                            session.response = new BasicCacheResponse(0, null, null, response.error());
                            DPServiceCacheService.this.mainHandler.sendMessage(DPServiceCacheService.this.mainHandler.obtainMessage(0, session));
                        }

                        @Override
                        public void onSuccess(HttpRequest request, HttpResponse response) {
                            HttpResponse httpResponse = null;
                            if (response.statusCode() / 100 == 2) {
                                // A Cache-Hit of true is treated as not modified: the cached body
                                // is reused with the new status and headers. Otherwise the fresh
                                // body is taken.
                                if ("true".equals(DPServiceCacheService.this.getHeaderValue(response.headers(), "Cache-Hit", "false"))) {
                                    httpResponse = new BasicHttpResponse(response.statusCode(), cachedResponse.result(), response.headers(), null);
                                } else {
                                    byte[] content = (byte[]) response.result();
                                    httpResponse = new BasicHttpResponse(response.statusCode(), content, response.headers(), null);
                                }
                                // Storing with the current time refreshes T and H, which pushes
                                // the next revalidation out by the new Cache-Policy.
                                DPServiceCacheService.this.store(session.request, httpResponse, System.currentTimeMillis());
                                session.response = httpResponse;
                                DPServiceCacheService.this.mainHandler.sendMessage(DPServiceCacheService.this.mainHandler.obtainMessage(0, session));
                                return;
                            }
                            // Statuses outside 2xx, including 304, go through the failure path.
                            onFailure(request, response);
                        }
                    });
                    return;
                }
                session.response = cachedResponse;
                DPServiceCacheService.this.mainHandler.sendMessage(DPServiceCacheService.this.mainHandler.obtainMessage(0, session));
            }
        }
    };
    /**
     * Keyed by the request object, so Request's equals decides what exec treats as a duplicate.
     */
    private final ConcurrentHashMap<Request, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        public HttpRequest request;

        public HttpResponse response;

        public long startTime;

        public int retryCount;

        public RequestHandler<HttpRequest, HttpResponse> handler;

        public Session(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }
    }

    public DPServiceCacheService(HttpService httpService, ICacheDBOperate cacheDb) {
        this.cacheDb = cacheDb;
        this.httpService = httpService;
        this.count.set(cacheDb.count());
    }

    /**
     * Lowercases header names as JSON keys; a repeated header keeps its last value because put
     * overwrites. Returns null for null headers.
     */
    private String headersToJson(List<NameValuePair> headers) {
        if (headers == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        try {
            for (NameValuePair nvp : headers) {
                jo.put(nvp.getName().toLowerCase(), nvp.getValue());
            }
        } catch (JSONException e) {
        }
        return jo.toString();
    }

    /**
     * Uses a non-empty tag of a BaseMApiRequest as the key, otherwise the URL, so requests with
     * the same tag share one entry.
     */
    private String cacheKey(Request request) {
        if (request instanceof BaseMApiRequest) {
            String tag = ((BaseMApiRequest) request).getTag();
            if (!TextUtils.isEmpty(tag)) {
                return tag;
            }
        }
        return request.url();
    }

    /**
     * Removes the session only when it belongs to the same handler instance. A network call
     * already started still runs, but mainHandler then finds no session and delivers nothing.
     */
    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean cancelIfRunning) {
        Session throwaway = this.sessions.get(request);
        if (throwaway != null && throwaway.handler == handler) {
            this.sessions.remove(request, throwaway);
        }
    }

    /**
     * putIfAbsent rejects a second exec of a request still pending; it logs an error and sends no
     * callback. onStart runs on the caller's thread before the worker sees the session.
     */
    @Override
    public void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        Session session = new Session(request, handler);
        if (this.sessions.putIfAbsent(request, session) == null) {
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle)handler).onStart(request);
            }
            this.workerHandler.sendMessage(this.workerHandler.obtainMessage(0, session));
            return;
        }
        Log.error(TAG, "cannot exec duplicate request (same instance)");
    }

    /**
     * Reads the entry on the calling thread; a miss yields a response with no data and an error
     * string.
     */
    @Override
    public BasicCacheResponse execSync(HttpRequest request) {
        Cache cache = this.cacheDb.get(cacheKey(request));
        if (cache == null) {
            return new BasicCacheResponse(0, null, null, "error.");
        }
        return new BasicCacheResponse(cache.time, cache.data, cache.headers, null);
    }

    private HttpService getHttpService() {
        return this.httpService;
    }

    @Override
    public boolean store(Request request, HttpResponse response, long time) {
        return saveResponse(cacheKey(request), response, time);
    }

    @Override
    public void remove(Request request) {
        removeByKey(cacheKey(request));
    }

    @Override
    public boolean isValid(Request request, long currentTime) {
        return isFresh(cacheKey(request), currentTime);
    }

    @Override
    public void clear() {
        this.cacheDb.clear();
    }

    public synchronized void init() {
    }

    /**
     * Inserts a row whose T is time plus Cache-Policy in seconds, so a policy of 300 at time 1000
     * gives 301000, and a missing header leaves T equal to time. A non-numeric Cache-Policy makes
     * Long.valueOf throw NumberFormatException to the caller. count rises on any successful
     * insert, including one that replaced a row.
     */
    public boolean storeResponse(String key, HttpResponse response, long time) {
        boolean ret = this.cacheDb.insert(key, (byte[]) response.result(), (1000 * Long.valueOf(getHeaderValue(response.headers(), "Cache-Policy", "0")).longValue()) + time, headersToJson(response.headers()));
        if (ret) {
            this.count.incrementAndGet();
        }
        return ret;
    }

    /**
     * Only byte[] bodies are cached. A negative stored timestamp means there is no row, which
     * leads to an insert that raises count. An existing row is updated in place with the same T
     * rule, and count is left unchanged.
     */
    public boolean saveResponse(String key, HttpResponse response, long time) {
        boolean ret = false;
        if (!(response.result() instanceof byte[])) {
            return false;
        }
        if (getExpiry(key) < 0) {
            return storeResponse(key, response, time);
        }
        if (this.cacheDb.update(key, (byte[]) response.result(), (1000 * Long.valueOf(getHeaderValue(response.headers(), "Cache-Policy", "0")).longValue()) + time, headersToJson(response.headers())) > 0) {
            ret = true;
        }
        return ret;
    }

    public void removeByKey(String key) {
        if (this.cacheDb.remove(key)) {
            this.count.decrementAndGet();
        }
    }

    public int getCacheCount() {
        return this.count.get();
    }

    /**
     * Returns the stored T, or -1 when the key is absent.
     */
    public long getExpiry(String key) {
        return this.cacheDb.getTimestamp(key);
    }

    public int getSessionCount() {
        return this.sessions.size();
    }

    /**
     * Delegates to cacheDb.isValid, which also rewrites T to time for an existing key.
     */
    public boolean isFresh(String key, long time) {
        return this.cacheDb.isValid(key, time);
    }

    public synchronized int deleteBefore(long time) {
        return this.cacheDb.deleteBefore(time);
    }

    /**
     * Skips the database when the in-memory count is at or below maxCount. A threshold of 0
     * (nothing to trim) or -1 (failure) deletes nothing. Rows whose T equals the threshold are
     * kept, so more than maxCount rows may remain, and count is not reduced.
     */
    public synchronized int trimCache(int maxCount) {
        if (getCacheCount() - maxCount <= 0) {
            return 0;
        }
        long time = this.cacheDb.getTrimThreshold(maxCount);
        if (time > 0) {
            return deleteBefore(time);
        }
        return 0;
    }

    /**
     * Case-insensitive lookup that returns the first matching value. It returns def when headers
     * or name is null or when nothing matches.
     */
    private String getHeaderValue(List<NameValuePair> headers, String name, String def) {
        if (!(headers == null || name == null)) {
            for (NameValuePair nvp : headers) {
                if (name.equalsIgnoreCase(nvp.getName())) {
                    return nvp.getValue();
                }
            }
        }
        return def;
    }
}
