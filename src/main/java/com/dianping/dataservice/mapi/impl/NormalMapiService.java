/*
 * Routes each MApi request either to a cache lookup first or straight to HTTP, depending on its
 * cache type, and gives the caller's handler a single decoded success or failure. Each request in
 * flight is a Session in a concurrent map keyed by the request instance. The session's state
 * decides whether the cache callback or the HTTP callback may still act on it, and removing the
 * map entry ends the session, so late callbacks find nothing and return. A cache miss moves a
 * request on to HTTP, and an HTTP failure falls back to the earlier cached response (NORMAL,
 * HOURLY, DAILY) or to a later cache lookup (CRITICAL). Successful HTTP bodies are written to the
 * cache on a background looper.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.dataservice.http.impl.InnerHttpResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.SimpleMsg;
import com.dianping.util.BlockingItem;
import com.dianping.util.Daemon;
import com.dianping.util.FormInputStream;
import com.dianping.util.Log;
import com.sankuai.android.jarvis.Jarvis;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * MApi service implementation, business logic layer.
 * 
 */
public class NormalMapiService implements MApiService {

	private Context context;
	private NetworkInfoHelper networkInfoHelper;
	/**
	 * Both services are volatile because the getters below use double-checked locking and may be
	 * called from the HTTP executor's threads.
	 */
	private volatile NormalCacheService cacheService;
	private volatile DefaultHttpService httpService;
	/**
	 * Keyed by request identity, so the same request object cannot run twice at once. Every path
	 * that calls the caller's handler removes the entry just before it does so.
	 */
	private ConcurrentHashMap<MApiRequest, Session> sessions = new ConcurrentHashMap<MApiRequest, Session>();
	private static final String LOG_TAG = "mapi";
	/**
	 * Codes for a 200 or 400 body that cannot be decoded. The _LOGGED variants are used when
	 * HttpRequestInfoLogger.log(data) returns true.
	 */
	private static final int ERROR_PARSE_200 = -108;
	private static final int ERROR_PARSE_200_LOGGED = -109;
	private static final int ERROR_PARSE_400 = -110;
	private static final int ERROR_PARSE_400_LOGGED = -111;
	/**
	 * Timeouts in milliseconds, chosen by getTimeout(). Only the default is 30000; the other three
	 * are all 25000.
	 */
	private static final int FAST_NETWORK_TIMEOUT = 25000;
	private static final int SLOW_NETWORK_TIMEOUT_A = 25000;
	private static final int SLOW_NETWORK_TIMEOUT_B = 25000;
	private static final int DEFAULT_TIMEOUT = 30000;

	public NormalMapiService(Context context) {
		this.context = context;
		networkInfoHelper = new NetworkInfoHelper(context);
	}

	/**
	 * Created lazily under a lock on this instance. The cache service is built on the HTTP
	 * service, so building it first forces the HTTP service to be created.
	 */
	private CacheService getCacheService() {
		if (cacheService == null) {
			synchronized (this) {
				if (cacheService == null) {
					cacheService = new NormalCacheService(context, getHttpService());
				}
			}
		}
		return cacheService;
	}

	private HttpService getHttpService() {
		if (httpService == null) {
			// The lock is the class object, so creation is serialized across instances, while the
			// field itself belongs to each instance.
			synchronized (NormalMapiService.class) {
				if (httpService == null) {
					httpService = new MApiHttpService(context, Jarvis.newThreadPoolExecutor("normal-mapi-http", 6, 8, 30,
							TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
				}
			}
		}
		return httpService;
	}

	@Override
	public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayAbortNetwork) {
		// Only the handler that started a request can abort it; another handler or a finished
		// request is ignored.
		if (request == null) {
			return;
		}
		Session s = sessions.get(request);
		if (s == null || s.handler != handler) {
			return;
		}
		// remove(key, value) removes only this exact session, not a newer one registered for the
		// same request.
		sessions.remove(request, s);
		switch (s.state) {
		// A cache lookup is not cancelled here; its callback later finds no session and returns.
		case Session.STATE_CACHE:
			if (Log.isLoggable(3)) {
				Log.debug(LOG_TAG, "abort (cache." + request.getCacheType() + ") " + request.url());
			}
			break;
		case Session.STATE_HTTP:
			getHttpService().abort(request, httpHandler, true);
			break;
		}
		// Callbacks that fetched the session before it was removed check the state, so STATE_NONE
		// stops them from reporting.
		s.state = Session.STATE_NONE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
		Session s = new Session(request, handler);
		// Rejects a request object that is already in flight; the second caller's handler is never
		// called.
		if (sessions.putIfAbsent(request, s) != null) {
			Log.error("dpnetwork", "cannot exec duplicate request (same instance)");
			return;
		}

		if (handler instanceof FullRequestHandle) {
			((FullRequestHandle<MApiRequest, MApiResponse>) handler).onStart(request);
		}

		// NORMAL, HOURLY, DAILY and SERVICE try the cache first. Every other type, CRITICAL
		// included, goes to HTTP first; for example, a CRITICAL request reads the cache only after
		// HTTP fails.
		if (request.getCacheType() != CacheType.NORMAL && request.getCacheType() != CacheType.HOURLY
				&& request.getCacheType() != CacheType.DAILY && request.getCacheType() != CacheType.SERVICE) {
			s.state = Session.STATE_HTTP;
			getHttpService().exec(request, httpHandler);
		} else {
			s.state = Session.STATE_CACHE;
			getCacheService().exec(request, cacheHandler);
		}
	}

	@Override
	public MApiResponse execSync(MApiRequest request) {
		// Blocks the calling thread until the handler below puts a success or failure, waiting at
		// most the network-based timeout.
		final BlockingItem<MApiResponse> blockingItem = new BlockingItem<MApiResponse>();
		exec(request, new RequestHandler<MApiRequest, MApiResponse>() {

			@Override
			public void onFailure(MApiRequest request, MApiResponse response) {
				blockingItem.put(response);
			}

			@Override
			public void onSuccess(MApiRequest request, MApiResponse response) {
				blockingItem.put(response);
			}

		});
		try {
			return blockingItem.poll(getTimeout());
		} catch (Exception e) {
			// If the wait throws, the caller gets a status -100 response carrying the exception as
			// its error.
			return new BasicMApiResponse(-100, null, Collections.EMPTY_LIST, null, e);
		}
	}

	// timeout depends on the type reported by the network helper
	private long getTimeout() {
		// Types 1, 3 and 4 give 25000 ms; type 2 and any other value give 30000 ms.
		int mobileNetworkType = networkInfoHelper.getNetworkType();
		if (mobileNetworkType == 1) {
			return FAST_NETWORK_TIMEOUT;
		} else if (mobileNetworkType == 2) {
			return DEFAULT_TIMEOUT;
		} else if (mobileNetworkType == 3) {
			return SLOW_NETWORK_TIMEOUT_A;
		} else if (mobileNetworkType == 4) {
			return SLOW_NETWORK_TIMEOUT_B;
		}
		return DEFAULT_TIMEOUT;
	}

	/**
	 * One handler serves every HTTP request and finds its session by request identity.
	 */
	private RequestHandler<HttpRequest, HttpResponse> httpHandler = new FullRequestHandle<HttpRequest, HttpResponse>() {
		@Override
		public void onStart(HttpRequest request) {
			Session s = sessions.get(request);
			if (s == null || s.state != Session.STATE_HTTP) {
				return;
			}
			// Stored as a negative clock reading so that adding the clock at completion yields the
			// duration: a start at 1000 gives -1000, and a finish at 1350 gives 350 ms.
			s.startTime = -SystemClock.elapsedRealtime();
			InputStream content = s.request.input();
			int cacheLength = 0;
			try {
				// available() on the request body gives its byte count; a null body or an
				// exception leaves 0.
				cacheLength = content == null ? 0 : content.available();
			} catch (Exception e) {
			}
			s.cacheLength = cacheLength;

		}

		@Override
		public void onSuccess(HttpRequest request, HttpResponse response) {
			Session s = sessions.get(request);
			if (s == null || s.state != Session.STATE_HTTP) { // abort阻止覆盖
				return;
			}
			s.httpResponse = response;
			String httpType = "http";
			// The sign check keeps the duration from being converted twice.
			if (s.startTime < 0) {
				s.startTime += SystemClock.elapsedRealtime();
			}
			MApiRequest req = (MApiRequest) request;
			int errorCode = 0;
			MApiResponse rsp = null;
			MApiResponse friendlyRsp = null;
			byte[] cacheBody = null;
			// Only 2xx and 4xx bodies are decrypted and inflated. A 2xx body is decoded as a value
			// and a 4xx body as a SimpleMsg error; any other status becomes ERROR_SERVER.
			if (response.statusCode() / 100 == 2 || response.statusCode() / 100 == 4) {
				byte[] data = (byte[]) response.result();
				try {
					cacheBody = MapiProtocol.decryptAndInflate(data);
					if (response.statusCode() / 100 == 2) { // success
						Object result = MapiProtocol.decodeValue(cacheBody);
						rsp = new BasicMApiResponse(response.statusCode(), result, response.headers(), data, null);
					} else { // error, 4xx
						Object error = new Unarchiver(cacheBody).decode(SimpleMsg.DECODER);
						friendlyRsp = new BasicMApiResponse(response.statusCode(), null, response.headers(), data, error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing cacheBody means nothing from a malformed body gets stored.
					cacheBody = null;
					// The status itself is kept as the error code except for 200 and 400. For
					// example, a 404 that fails to parse reports 404, while a 200 reports -108 or
					// -109.
					errorCode = response.statusCode();
					if (response.statusCode() == 200) {
						if (HttpRequestInfoLogger.log(data)) {
							errorCode = ERROR_PARSE_200_LOGGED;
						} else {
							errorCode = ERROR_PARSE_200;
						}
					} else if (response.statusCode() == 400) {
						if (HttpRequestInfoLogger.log(data)) {
							errorCode = ERROR_PARSE_400_LOGGED;
						} else {
							errorCode = ERROR_PARSE_400;
						}
					}
					friendlyRsp = new BasicMApiResponse(errorCode, null, response.headers(), data, BasicMApiResponse.ERROR_MALFORMED);
				}
			} else { // neither 2xx nor 4xx
				friendlyRsp = new BasicMApiResponse(response.statusCode(), null, response.headers(), (byte[]) response.result(),
						BasicMApiResponse.ERROR_SERVER);
			}
			if (rsp != null) {
				// The session is removed before onSuccess runs. The body is then queued to
				// mainHandler, which stores it on the daemon looper thread instead of the callback
				// thread.
				sessions.remove(request, s);
				s.handler.onSuccess(req, rsp);
				// cache Data
				s.cacheBody = cacheBody;
				mainHandler.sendMessage(mainHandler.obtainMessage(1, s));

				if (Log.isLoggable(3)) {
					Log.debug(LOG_TAG, "finish (" + request.method() + ',' + rsp.statusCode() + ',' + s.startTime + "ms," + (response instanceof InnerHttpResponse ? ((InnerHttpResponse) response).source() : httpType)
							+ ") " + request.url());
					if (request.input() instanceof FormInputStream) {
						Log.debug(LOG_TAG, "    " + ((FormInputStream) request.input()).toString());
					}
				}
				return;
			}

			// use cache if exists
			if (req.getCacheType() == CacheType.NORMAL || req.getCacheType() == CacheType.HOURLY
					|| req.getCacheType() == CacheType.DAILY) {
				// s.cacheResponse holds what the earlier cache lookup returned, so a stale entry
				// can still answer when HTTP gives no usable result. If it fails to decode, the
				// code falls through to the failure handling below.
				Response cacheResponse = s.cacheResponse;
				if (cacheResponse != null) {
					try {
						byte[] data = (byte[]) cacheResponse.result();
						Object cacheResult = MapiProtocol.decodeValue(data);
						rsp = new BasicMApiResponse(0, cacheResult, Collections.EMPTY_LIST, null, null, true,
								System.currentTimeMillis());
						sessions.remove(request, s);
						s.handler.onSuccess(req, rsp);
						if (Log.isLoggable(3)) {
							Log.debug(LOG_TAG, "finish (cache." + req.getCacheType() + ") " + request.url());
							Log.debug(LOG_TAG, "    expired cache is also accepted when http fail");
						}
						return;
					} catch (Exception e) {
						// ignore
					}
				}
			}

			// http failed
			if (req.getCacheType() == CacheType.CRITICAL) { // must-cache
				s.state = Session.STATE_CACHE_CRITICAL;
				getCacheService().exec(request, cacheHandler);
			} else {
				sessions.remove(request, s);
				s.handler.onFailure(req, friendlyRsp);
				// Parse failures (errorCode not 0) are not logged here.
				if (Log.isLoggable(3) && errorCode == 0 ) {
					Log.debug(LOG_TAG, "fail (" + request.method() + ',' + friendlyRsp.statusCode() + ',' + s.startTime + "ms," + httpType + ") " + request.url());
					if (request.input() instanceof FormInputStream) {
						Log.debug(LOG_TAG, "    " + ((FormInputStream) request.input()).toString());
					}
					Object error = friendlyRsp.error();
					if (error instanceof SimpleMsg) {
						Log.debug(LOG_TAG, "    " + error);
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(HttpRequest request, HttpResponse response) {
			Session s = sessions.get(request);
			if (s == null || s.state != Session.STATE_HTTP) { // abort阻止覆盖
				return;
			}
			s.httpResponse = response;
			if (s.startTime < 0) {
				s.startTime += SystemClock.elapsedRealtime();
			}
			MApiRequest req = (MApiRequest) request;

			// use expired cache
			if (req.getCacheType() == CacheType.NORMAL || req.getCacheType() == CacheType.HOURLY
					|| req.getCacheType() == CacheType.DAILY) {
				Response cacheResponse = s.cacheResponse;
				if (cacheResponse != null) {
					MApiResponse rsp = null;
					try {
						byte[] data = (byte[]) cacheResponse.result();
						Object cacheResult = MapiProtocol.decodeValue(data);
						rsp = new BasicMApiResponse(0, cacheResult, Collections.EMPTY_LIST, data, null,
								true, System.currentTimeMillis());
					} catch (Exception e) {
						// ignore
					}
					if (rsp != null) {
						sessions.remove(request, s);
						s.handler.onSuccess(req, rsp);
						if (Log.isLoggable(3)) {
							Log.debug(LOG_TAG, "finish (cache." + req.getCacheType() + ") " + request.url());
							Log.debug(LOG_TAG, "    expired cache is also accepted when http fail");
						}
						return;
					}
				}
			}

			if (req.getCacheType() == CacheType.CRITICAL) { // must-cache
				s.state = Session.STATE_CACHE_CRITICAL;
				getCacheService().exec(request, cacheHandler);
			} else {
				MApiResponse rsp = new BasicMApiResponse(s.httpResponse.statusCode(), null, s.httpResponse.headers(),
						null, s.httpResponse.error());
				sessions.remove(request, s);
				s.handler.onFailure(req, rsp);
				if (Log.isLoggable(3)) {
					String httpType = "http";
					Log.debug(LOG_TAG, "fail (" + request.method() + ',' + s.httpResponse.statusCode() + ','
							+ s.startTime + "ms," + (response instanceof InnerHttpResponse ? ((InnerHttpResponse) response).source() : httpType)
							+ ") " + request.url());
					if (request.input() instanceof FormInputStream) {
						Log.debug(LOG_TAG, "    " + ((FormInputStream) request.input()).toString());
					}
					Log.debug(LOG_TAG, "    " + s.httpResponse.error());
				}
			}
		}

		// Progress is forwarded only while the session is in HTTP state and only to handlers that
		// implement FullRequestHandle.
		@SuppressWarnings("unchecked")
		@Override
		public void onProgress(HttpRequest request, int current, int total) {
			Session s = sessions.get(request);
			if (s == null || s.state != Session.STATE_HTTP) {
				return;
			}
			if (s.handler instanceof FullRequestHandle) {
				((FullRequestHandle<MApiRequest, MApiResponse>) s.handler).onProgress((MApiRequest) request, current,
						total);
			}
		}
	};

	/**
	 * Acts only for sessions waiting on a cache lookup, either the first lookup or the CRITICAL
	 * retry after HTTP failed.
	 */
	private RequestHandler<HttpRequest, HttpResponse> cacheHandler = new RequestHandler<HttpRequest, HttpResponse>() {

		@Override
		public void onSuccess(HttpRequest request, HttpResponse response) {
			Session s = sessions.get(request);
			if (s == null) {
				return;
			}
			if (s.state != Session.STATE_CACHE && s.state != Session.STATE_CACHE_CRITICAL) {
				return;
			}
			// Kept on the session so a later HTTP failure can fall back to it.
			s.cacheResponse = response;
			MApiResponse rsp = null;
			MApiRequest req = (MApiRequest) request;
			try {
				byte[] data = (byte[]) response.result();
				Object result = MapiProtocol.decodeValue(data);
				// A cached result gets status 0, no headers, the cached flag set and the current
				// time.
				rsp = new BasicMApiResponse(0, result, Collections.EMPTY_LIST, data, null, true,
						System.currentTimeMillis());
			} catch (Exception e) {
				Log.error(LOG_TAG, "exception when processing cached data, ignored", e);
				// Undecodable cache data sends a plain cached request to HTTP; a CRITICAL request
				// has already tried HTTP, so it reports the HTTP failure.
				if (s.state == Session.STATE_CACHE) {
					// Undecodable data for a first lookup is treated like a miss.
					s.state = Session.STATE_HTTP; // not cache, wait
					getHttpService().exec(req, httpHandler);
				} else {
					sessions.remove(request, s);
					// For CRITICAL, s.httpResponse was set by the HTTP attempt that came before
					// this lookup.
					s.handler.onFailure(req, new BasicMApiResponse(s.httpResponse.statusCode(), null,
							s.httpResponse.headers(), null, s.httpResponse.error()));
				}
				return;
			}
			sessions.remove(request, s);
			s.handler.onSuccess(req, rsp);
			if (Log.isLoggable(3)) {
				Log.debug(LOG_TAG, "finish (cache." + req.getCacheType() + ") " + request.url());
			}
		}

		@Override
		public void onFailure(HttpRequest request, HttpResponse response) {
			Session s = sessions.get(request);
			if (s == null) {
				return;
			}
			// Kept even on a miss, because the HTTP fallback later tries to decode whatever it
			// holds.
			s.cacheResponse = response;
			// A miss on the first lookup moves on to HTTP, and a miss on the CRITICAL retry
			// reports the earlier HTTP failure. In any other state nothing happens.
			if (s.state == Session.STATE_CACHE) {
				s.state = Session.STATE_HTTP; // not cache, wait
				getHttpService().exec(request, httpHandler);
			} else if (s.state == Session.STATE_CACHE_CRITICAL) {
				MApiResponse rsp = null;
				MApiRequest req = (MApiRequest) request;

				rsp = new BasicMApiResponse(s.httpResponse.statusCode(), null, s.httpResponse.headers(), null,
						s.httpResponse.error());
				sessions.remove(request, s);
				s.handler.onFailure(req, rsp);
				if (Log.isLoggable(3)) {
					Log.debug(LOG_TAG, "fail (cache.CRITICAL) " + request.url());
				}
			}
		}

	};

	/**
	 * Per-request record shared by both handlers. state is 0 (none), 1 (cache first), 2 (HTTP) or
	 * 3 (CRITICAL cache retry).
	 */
	private static class Session {
		public static final int STATE_NONE = 0;
		public static final int STATE_CACHE = 1;
		public static final int STATE_CACHE_CRITICAL = 3;
		public static final int STATE_HTTP = 2;
		public int state;
		public MApiRequest request;
		public long startTime;
		public int cacheLength;
		public HttpResponse cacheResponse;
		public HttpResponse httpResponse;
		public RequestHandler<MApiRequest, MApiResponse> handler;
		public byte[] cacheBody;

		public Session(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
			this.request = request;
			this.handler = handler;
		}
	}

	/**
	 * HTTP service whose tasks rewrite every request before it is sent.
	 */
	private class MApiHttpService extends DefaultHttpService {

		public MApiHttpService(Context context, Executor executor) {
			super(context, executor);
		}

		@Override
		protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
			return new MApiTask(request, handler);
		}

		private class MApiTask extends DefaultHttpService.Task {

			public MApiTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
				super(request, handler);
			}

			@Override
			protected HttpRequest transformRequest(HttpRequest request) {
				// The body is wrapped by MapiProtocol.wrapFormStreams. A request timeout of 0 is
				// replaced by the network-based timeout.
				InputStream content = request.input() == null ? null : MapiProtocol.wrapFormStreams(request
						.input());
				// get timeout by network type
				long timeout = request.timeout() == 0 ? NormalMapiService.this.getTimeout() : request.timeout();
				return new BasicHttpRequest(request.url(), request.method(), content, request.headers(), timeout, null,
						false);
			}
		}
	}
	
	// stores the decoded body of a successful response in the cache
	private final Handler mainHandler = new Handler(Daemon.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				Session s = (Session) msg.obj;
				// Nothing is stored for a failed parse. The entry gets status 0 and the headers of
				// the HTTP response it came from.
				if (s.cacheBody != null) {
					getCacheService().store(s.request, new BasicHttpResponse(0, s.cacheBody, s.httpResponse.headers(), null),
							System.currentTimeMillis());
				}
			}

	};
}
