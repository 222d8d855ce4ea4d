/*
 * Serves cached HTTP responses from a database store, either directly or asynchronously. exec
 * registers a Session keyed by the request and posts it to a background looper, whose handler
 * reads the cache through execSync and passes the session on to the main looper. There the session
 * is removed, and its handler gets onSuccess or onFailure. abort drops the session so that either
 * stage skips it.
 */
package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.util.Daemon;
import com.dianping.util.DateUtils;
import com.dianping.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BlobCacheService implements CacheService {
	private ICacheDBOperate dbOperate;

	/**
	 * Starts from dbOperate.count(); putBytes raises it, removeEntry lowers it and clear zeroes
	 * it, while update and evictBefore leave it as is.
	 */
	private final AtomicInteger entryCount = new AtomicInteger();

	private static final String TAG = "cache";

	private static class Session {

		public Session(HttpRequest request,
				RequestHandler<HttpRequest, HttpResponse> handler) {
			this.request = request;
			this.handler = handler;
		}

		public HttpRequest request;
		public RequestHandler<HttpRequest, HttpResponse> handler;
		public BasicCacheResponse response;
	}

	/**
	 * Pending sessions keyed by request; an entry lives from exec until the main handler delivers
	 * it or abort removes it.
	 */
	private final ConcurrentHashMap<Request, Session> sessions = new ConcurrentHashMap<Request, Session>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Session mSession = (Session) msg.obj;
			// Removing here ends the session; a null result means abort ran first, so no callback
			// is made.
			Session session = sessions.remove(mSession.request);
			if (session == null)
				return;
			BasicCacheResponse response = session.response;
			HttpRequest request = session.request;

			// Only an MApiRequest whose data was found gets an age check; other requests succeed
			// whenever data exists.
			boolean cacheExpiredError = false;
			if (request instanceof MApiRequest) {
				MApiRequest mapiRequest = (MApiRequest) request;
				if (response.result() != null) {
					if (mapiRequest.getCacheType() == CacheType.NORMAL
							|| mapiRequest.getCacheType() == CacheType.HOURLY
							|| mapiRequest.getCacheType() == CacheType.DAILY) {
						long current = System.currentTimeMillis();
						// deviation is the stored entry's age; a negative value (a timestamp in
						// the future) also counts as expired.
						long deviation = current - response.getTimestamp();// 时间偏差
						// DAILY entries stored before the start of the current day, as computed by
						// DateUtils.getChinaDayStart, are expired.
						long daystart = DateUtils.getChinaDayStart(current);// 日起始时间
						// Example: stored at 10:00:00 and read at 10:06:00 gives a deviation of
						// 360000 ms, above NORMAL's 300000, so onFailure receives the response.
						if (mapiRequest.getCacheType() == CacheType.NORMAL) {
							// 普通cache，300秒后过期
							cacheExpiredError = (deviation < 0 || deviation > 5 * 60 * 1000);
						} else if (mapiRequest.getCacheType() == CacheType.HOURLY) {
							// hour 1小时后过期
							cacheExpiredError = (deviation < 0 || deviation > 60 * 60 * 1000);
						} else if (mapiRequest.getCacheType() == CacheType.DAILY) {
							// day 全天
							cacheExpiredError = (deviation < 0 || response
									.getTimestamp() < daystart);
						} else {
							throw new RuntimeException("unknown cache type "
									+ mapiRequest.getCacheType());
						}
					}
				}
			}

			if (response.result() != null && !cacheExpiredError)
				session.handler.onSuccess(session.request, response);
			else
				session.handler.onFailure(session.request, response);
		}

	};

	private final Handler workerHandler = new Handler(Daemon.getLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Session mSession = (Session) msg.obj;
			// Uses get rather than remove so the session can still be aborted until delivery; if
			// it was already aborted, the database read is skipped.
			Session session = sessions.get(mSession.request);
			if (session == null)
				return;
			session.response = execSync(session.request);
			mainHandler.sendMessage(mainHandler.obtainMessage(0, session));
		}
	};

	public BlobCacheService(ICacheDBOperate dbOperate) {
		this.dbOperate = dbOperate;
		this.entryCount.set(dbOperate.count());

	}
	
	/**
	 * A BaseMApiRequest's non-empty tag is the key, otherwise the URL, so requests with the same
	 * tag share one entry; execSync, store, remove and isValid all use this key.
	 */
	private String cacheKey(Request request) {
		if (request instanceof BaseMApiRequest) {
			BaseMApiRequest mapiRequest = (BaseMApiRequest) request;
			String tag = mapiRequest.getTag();
			if (!TextUtils.isEmpty(tag)) {
				return tag;
			}
		}
	
		return request.url();
	}

	@Override
	public void clear() {
		dbOperate.clear();
		this.entryCount.set(0);
	}

	@Override
	public void abort(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler,
			boolean interrupt) {
		// Only the handler that started the session can cancel it, and the two-argument remove
		// leaves alone any session that replaced it in the meantime.
		Session session = sessions.get(request);
		if (session != null && session.handler == handler) {
			sessions.remove(request, session);
		}
	}

	@Override
	public void exec(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler) {
		Session session = new Session(request, handler);
		// A second exec for a request already pending logs an error and gets no callback; onStart
		// runs on the caller thread before the post.
		if (sessions.putIfAbsent(request, session) == null) {
			if (handler instanceof FullRequestHandle) {
				((FullRequestHandle) handler).onStart(request);
			}
			workerHandler.sendMessage(workerHandler.obtainMessage(0, session));
		} else {
			Log.error(TAG, "cannot exec duplicate request (same instance)");
		}
	}

	@Override
	public BasicCacheResponse execSync(HttpRequest request) {
		String key = cacheKey(request);
		Cache cache = dbOperate.get(key);
		if (cache == null) {
			// A miss yields timestamp 0, null data and a non-null error, which the main handler
			// reports as a failure.
			return new BasicCacheResponse(0, null, null, "error.");
		} else {
			// Hits carry no headers JSON, so headers() on this response returns null.
			return new BasicCacheResponse(cache.time, cache.data, null,
					null);
		}

	}

	public boolean putBytes(String uri, byte[] bytes, long expiryTimestamp) {
		boolean inserted = dbOperate.insert(uri, bytes, expiryTimestamp, null);
		if (inserted) {
			entryCount.incrementAndGet();
		}
		return inserted;
	}

	public boolean put(String uri, Object value, long expiryTimestamp) {
		boolean changed = false;
		if (value instanceof byte[]) {
			// A negative stored timestamp is taken to mean no entry, which leads to an insert;
			// otherwise the row is updated, and the put succeeds only if at least one row changed.
			// Values that are not byte arrays are never stored and return false.
			long expiry = getExpiry(uri);
			if (expiry < 0) {
				changed = putBytes(uri, (byte[]) value, expiryTimestamp);
			} else {
				int count = dbOperate.update(uri, (byte[]) value,
						expiryTimestamp, null);
				if (count > 0)
					changed = true;
			}
		}
		return changed;
	}

	public void removeEntry(String uri) {
		if (dbOperate.remove(uri))
			entryCount.decrementAndGet();
	}

	public synchronized void flush() {

	}

	public int getEntryCount() {
		return entryCount.get();
	}

	public long getExpiry(String uri) {
		return dbOperate.getTimestamp(uri);
	}

	public int size() {
		// Counts pending sessions, not cache entries.
		return sessions.size();
	}

	public boolean isValid(String uri, long expiry) {
		return dbOperate.isValid(uri, expiry);
	}

	public synchronized int trim(int maxSize) {
		// Example: with 120 tracked entries and maxSize 100 the surplus is 20, so trimming goes
		// ahead; only a positive threshold then deletes rows, and the deleted count is returned.
		int count = getEntryCount() - maxSize;
		if (count <= 0)
			return 0;
		long minExpiry = dbOperate.getTrimThreshold(maxSize);
		return minExpiry > 0 ? evictBefore(minExpiry) : 0;
	}

	public synchronized int evictBefore(long expiry) {
		int count = dbOperate.deleteBefore(expiry);
		return count;
	}

	@Override
	public boolean store(Request request, HttpResponse response, long expiry) {
		// FIXME HttpResponse may not have bytes
		String uri = cacheKey(request);
		// Only byte-array results get cached, under the cacheKey.
		return put(uri, response.result(), expiry);
	}

	@Override
	public void remove(Request request) {
		removeEntry(cacheKey(request));
	}

	@Override
	public boolean isValid(Request request, long expiry) {
		return isValid(cacheKey(request), expiry);
	}
}
