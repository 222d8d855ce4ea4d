/*
 * Sends HTTP requests over HttpURLConnection, either on the executor (exec) or on the caller's
 * thread (execSync), with one Task doing the work for each request. From exec until the task
 * finishes or abort takes it out, the running map ties the request instance to its task. A task
 * delivers its callback only if it can still remove its own entry, and abort removes that entry
 * before marking the task aborted. As a result, once abort has run, a request gets no callback,
 * whichever of the two threads gets there first.
 */
package com.dianping.dataservice.http.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Runs HTTP requests over HttpURLConnection on the given executor. Any answer from the server,
 * whatever its status, goes to onSuccess with the body bytes as result; a request that gets no
 * answer goes to onFailure with status -100 and the exception as error. Callbacks run on the
 * executor's thread; an aborted request gets none.
 */
public class DefaultHttpService implements HttpService {

	private static final String TAG = "http";
	/** Status of a request that got no answer (connection or I/O failure). */
	public static final int STATUS_NO_RESPONSE = -100;
	/**
	 * Connect and read timeout in ms, used when the request's own timeout is 0 or less.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	protected final Context context;
	private final Executor executor;
	/**
	 * One entry per request in flight. putIfAbsent in exec refuses a second exec of the same key
	 * until the first has left the map.
	 */
	private final ConcurrentHashMap<HttpRequest, Task> running = new ConcurrentHashMap<HttpRequest, Task>();

	public DefaultHttpService(Context context, Executor executor) {
		this.context = context;
		this.executor = executor;
	}

	/**
	 * Hook for subclasses to supply a Task subclass, for example one that overrides
	 * transformRequest; both exec and execSync create their task through it.
	 */
	protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
		return new Task(request, handler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
		Task task = createTask(request, handler);
		// Registers the task before onStart and before the executor sees it, so run() finds its
		// own entry unless abort has taken it out.
		if (running.putIfAbsent(request, task) != null) {
			Log.error(TAG, "cannot exec duplicate request (same instance)");
			return;
		}
		if (handler instanceof FullRequestHandle) {
			((FullRequestHandle<HttpRequest, HttpResponse>) handler).onStart(request);
		}
		executor.execute(task);
	}

	@Override
	public HttpResponse execSync(HttpRequest request) {
		// Runs on the caller's thread with no handler and no map entry, so abort cannot reach it
		// and no callback fires. A failure still returns a response, with status -100.
		return createTask(request, null).execute();
	}

	@Override
	public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
		Task task = running.get(request);
		// Only the handler that started the request may abort it; a different handler, or a
		// request that is not running, is ignored.
		if (task != null && task.handler == handler) {
			// Two-argument remove takes the entry out only while it still maps to this task.
			running.remove(request, task);
			// run() checks both the flag and the map entry, so either one alone stops the
			// callback.
			task.aborted = true;
			if (mayInterruptIfRunning) {
				HttpURLConnection connection = task.connection;
				if (connection != null) {
					// Disconnecting can make a blocked read or write on the executor thread throw
					// an IOException. execute() turns that into a -100 response, which run() then
					// drops.
					connection.disconnect();
				}
			}
		}
	}

	public class Task implements Runnable {

		protected final HttpRequest request;
		protected final RequestHandler<HttpRequest, HttpResponse> handler;
		/**
		 * Written by abort on the caller's thread and read on the executor thread. connection
		 * holds the live connection once execute() has opened it, so that abort can disconnect it.
		 */
		volatile boolean aborted;
		volatile HttpURLConnection connection;

		public Task(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
			this.request = request;
			this.handler = handler;
		}

		/**
		 * The request actually sent; subclasses may wrap its body or set its timeout.
		 */
		protected HttpRequest transformRequest(HttpRequest request) {
			return request;
		}

		@Override
		public void run() {
			HttpResponse response = execute();
			// The callback goes out only while this task still owns its map entry. Removing the
			// entry here also frees the request instance for another exec.
			if (aborted || !running.remove(request, this)) {
				return;
			}
			// Any status the server sends, 404 or 500 included, goes to onSuccess; only the -100
			// from a caught IOException goes to onFailure.
			if (response.statusCode() == STATUS_NO_RESPONSE) {
				handler.onFailure(request, response);
			} else {
				handler.onSuccess(request, response);
			}
		}

		@SuppressWarnings("unchecked")
		private void progress(int done, int total) {
			if (!aborted && handler instanceof FullRequestHandle) {
				((FullRequestHandle<HttpRequest, HttpResponse>) handler).onProgress(request, done, total);
			}
		}

		HttpResponse execute() {
			HttpURLConnection conn = null;
			try {
				HttpRequest req = transformRequest(request);
				URL url = new URL(req.url());
				if (req instanceof BasicHttpRequest && ((BasicHttpRequest) req).proxy() != null) {
					conn = (HttpURLConnection) url.openConnection(((BasicHttpRequest) req).proxy());
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				connection = conn;
				// Example: a timeout of 5000 gives a 5 s connect limit and a separate 5 s read
				// limit; a timeout of 0 gives 30000 for each.
				int timeout = req.timeout() > 0 ? (int) req.timeout() : DEFAULT_TIMEOUT;
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (req instanceof BasicHttpRequest) {
					// Only BasicHttpRequest carries a redirect flag; other requests keep the
					// connection's default.
					conn.setInstanceFollowRedirects(((BasicHttpRequest) req).allowRedirect());
				}
				// A null method is sent as GET.
				String method = req.method() == null ? "GET" : req.method();
				conn.setRequestMethod(method);
				if (req.headers() != null) {
					for (NameValuePair header : req.headers()) {
						conn.addRequestProperty(header.getName(), header.getValue());
					}
				}
				InputStream body = req.input();
				// A body given with GET or HEAD is not sent.
				if (body != null && !"GET".equals(method) && !"HEAD".equals(method)) {
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					// The whole body is first read into memory, so its length is known for
					// fixed-length streaming and for the progress total.
					for (int n; (n = body.read(chunk)) > 0; ) {
						content.write(chunk, 0, n);
					}
					body = new ByteArrayInputStream(content.toByteArray());
					int total = body.available();
					conn.setDoOutput(true);
					// An empty body leaves fixed-length streaming mode unset.
					if (total > 0) {
						conn.setFixedLengthStreamingMode(total);
					}
					OutputStream out = conn.getOutputStream();
					byte[] buffer = new byte[4096];
					int done = 0;
					for (int n; (n = body.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						done += n;
						// Upload progress: for a 10000-byte body the calls report 4096, 8192 and
						// 10000, each of 10000.
						progress(done, total);
					}
					out.close();
				}
				// Sends the request if it has not been sent yet and blocks until the status line
				// arrives.
				int status = conn.getResponseCode();
				List<NameValuePair> headers = new ArrayList<NameValuePair>();
				for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
					// HttpURLConnection lists the status line under a null key; it is not a
					// header.
					if (entry.getKey() == null) {
						continue;
					}
					for (String value : entry.getValue()) {
						headers.add(new BasicNameValuePair(entry.getKey(), value));
					}
				}
				// Statuses of 400 and up are read from the error stream, because getInputStream
				// throws for them. getErrorStream may return null, which leaves an empty body.
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				byte[] data = new byte[0];
				if (in != null) {
					// getContentLength gives -1 when the server sends no length; the buffer then
					// starts at 4096 and progress reports a total of -1.
					int total = conn.getContentLength();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(total > 0 ? total : 4096);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						bytes.write(buffer, 0, n);
						progress(bytes.size(), total);
					}
					in.close();
					data = bytes.toByteArray();
				}
				// The result is the raw body bytes, which are never null on this path.
				return new BasicHttpResponse(status, data, headers, null);
			} catch (IOException e) {
				Log.debug(TAG, "fail " + request.url(), e);
				// Carries no status, result or headers, only the exception. A malformed URL and a
				// socket timeout are IOExceptions too and end up here.
				return new BasicHttpResponse(STATUS_NO_RESPONSE, null, null, e);
			} finally {
				if (conn != null) {
					// Releases the connection on every path, including after abort has already
					// disconnected it.
					conn.disconnect();
				}
			}
		}
	}
}
