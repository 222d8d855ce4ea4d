/*
 * Wraps an HttpURLConnection so its traffic is reported to a connection tracker made by
 * HttpTracker. The constructor records client type, network type and app state. After that,
 * trackRequest and trackResponse each report at most once, guarded by flags, and run lazily from
 * whichever call first needs request or response data. The stream getters pass the real streams
 * through the tracker, connect and stream errors go to tracker.error before being rethrown, and
 * disconnect closes the handed-out streams before telling the tracker. Setters and getters that
 * need no response forward unchanged.
 */
package com.meituan.metrics.traffic.hurl;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.NetWorkUtils;
import com.meituan.metrics.traffic.HttpConnectionTracker;
import com.meituan.metrics.traffic.HttpTracker;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class TrackedHttpURLConnection {

    /**
     * The real connection; every call ends here.
     */
    private final HttpURLConnection connection;

    /**
     * One tracker per connection, keyed by the URL string at construction and reporting to the
     * MetricsTrafficManager singleton.
     */
    private final HttpConnectionTracker tracker;

    /**
     * Last wrapped stream handed out, kept so disconnect can close it; null until getOutputStream
     * succeeds.
     */
    private OutputStream outputStream;

    /**
     * Last wrapped input stream handed out, kept so disconnect can close it; null until
     * getInputStream succeeds.
     */
    private InputStream inputStream;

    /**
     * Both flags are set in finally blocks, so a report that throws is never attempted again.
     */
    private boolean requestTracked, responseTracked;

    public TrackedHttpURLConnection(HttpURLConnection conn) {
        connection = conn;
        tracker = HttpTracker.createConnectionTracker(conn.getURL().toString(), MetricsTrafficManager.getInstance());
        TrafficRecord.Detail detail = new TrafficRecord.Detail();
        detail.clientType = "httpURLConnection";
        Context context = ContextProvider.getInstance().getContext();
        // The context can be null, in which case the network type is simply left unset on the
        // detail.
        if (context != null) {
            detail.networkType = NetWorkUtils.getNetworkType(context);
        }
        detail.appState = AppBus.getInstance().getAppState();
        tracker.recordDetail(detail);
    }

    private void trackRequest() {
        if (!this.requestTracked) {
            try {
                this.tracker.onRequest(resolveRequestMethod(),
                        getSafeRequestProperties());
            } finally {
                // Marked tracked even if onRequest throws, so the exception propagates once and
                // later calls do not retry.
                this.requestTracked = true;
            }
        }
    }

    private void trackResponse() throws IOException {
        if (!this.responseTracked) {
            try {
                // Reading the response code makes the real connection connect and send if it has
                // not yet, so this is where the request actually goes out for header-only callers.
                this.tracker.onResponse(this.connection.getResponseCode(), this.connection.getResponseMessage(),
                        this.connection.getHeaderFields());
            } finally {
                this.responseTracked = true;
            }
        }
    }

    /**
     * Swallows the IOException so getters that cannot throw still work; the direct call on the
     * connection that follows then reports the failure in its own way.
     */
    private void trackRequestAndResponse() {
        try {
            if (!this.requestTracked) {
                trackRequest();
            }
            trackResponse();
        } catch (IOException e) {
        }
    }

    public OutputStream getOutputStream() throws IOException {
        trackRequest();
        try {
            // The wrapped stream is stored as well as returned, so disconnect can close it later.
            this.outputStream = tracker.wrapOutputStream(this.connection.getOutputStream());
        } catch (IOException e) {
            tracker.error(e);
            throw e;
        }
        return this.outputStream;
    }

    // a GET with a request body is sent as POST
    public String resolveRequestMethod() {
        // For example, setDoOutput(true) with the default "GET" reports "POST", while "PUT" with
        // doOutput set stays "PUT".
        if (this.connection.getDoOutput() && this.connection.getRequestMethod().equals("GET")) {
            return "POST";
        }
        return this.connection.getRequestMethod();
    }

    public Map<String, List<String>> getSafeRequestProperties() {
        try {
            // URLConnection throws IllegalStateException from getRequestProperties once connected,
            // which happens when tracking runs after the request was sent.
            return this.connection.getRequestProperties();
        } catch (IllegalStateException e) {
            return Collections.emptyMap();
        }
    }

    public int getResponseCode() throws IOException {
        // When nothing has been tracked yet, the input stream is opened first so the response is
        // tracked and a wrapped stream is kept. Its failure, for instance on an error status, is
        // ignored so the code can still be returned.
        if (!this.requestTracked) {
            try {
                getInputStream();
            } catch (Exception e) {
            }
        }
        trackRequestAndResponse();
        // Unlike the tracking calls, an IOException from this read reaches the caller.
        return this.connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        trackRequestAndResponse();
        return this.connection.getResponseMessage();
    }

    public void connect() throws IOException {
        trackRequest();
        try {
            // A failed connect is reported to the tracker and then rethrown unchanged.
            this.connection.connect();
        } catch (IOException e) {
            tracker.error(e);
            throw e;
        }
    }

    public void disconnect() {
        // The wrapped streams are closed before the connection and the tracker, so they can finish
        // before the tracker hears of the disconnect. Close errors are ignored.
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (Exception e) {
            }
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Exception e) {
            }
        }
        this.connection.disconnect();
        this.tracker.disconnect();
    }

    public Object getContent() throws IOException {
        trackRequestAndResponse();
        return this.connection.getContent();
    }

    public Object getContent(Class[] types) throws IOException {
        trackRequestAndResponse();
        return this.connection.getContent(types);
    }

    public int getContentLength() {
        // This and the header getters below first run tracking, which reads the response code and
        // so connects the real connection if it has not yet.
        trackRequestAndResponse();
        return this.connection.getContentLength();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public long getContentLengthLong() {
        trackRequestAndResponse();
        return this.connection.getContentLengthLong();
    }

    public String getContentType() {
        trackRequestAndResponse();
        return this.connection.getContentType();
    }

    public String getHeaderField(int pos) {
        trackRequestAndResponse();
        return this.connection.getHeaderField(pos);
    }

    public String getHeaderField(String key) {
        trackRequestAndResponse();
        return this.connection.getHeaderField(key);
    }

    public long getHeaderFieldDate(String field, long defaultValue) {
        trackRequestAndResponse();
        return this.connection.getHeaderFieldDate(field, defaultValue);
    }

    public int getHeaderFieldInt(String field, int defaultValue) {
        trackRequestAndResponse();
        return this.connection.getHeaderFieldInt(field, defaultValue);
    }

    public String getHeaderFieldKey(int posn) {
        trackRequestAndResponse();
        return this.connection.getHeaderFieldKey(posn);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public long getHeaderFieldLong(String field, long defaultValue) {
        trackRequestAndResponse();
        return this.connection.getHeaderFieldLong(field, defaultValue);
    }

    public Map<String, List<String>> getHeaderFields() {
        trackRequestAndResponse();
        return this.connection.getHeaderFields();
    }

    public InputStream getInputStream() throws IOException {
        trackRequest();
        try {
            // The real stream is obtained before trackResponse, so if it throws, for example on an
            // error status, the response stays untracked until a later response getter tracks it.
            InputStream origin = this.connection.getInputStream();
            this.trackResponse();
            this.inputStream = tracker.wrapInputStream(origin);
        } catch (IOException e) {
            tracker.error(e);
            throw e;
        }
        return this.inputStream;
    }

    public boolean getInstanceFollowRedirects() {
        return this.connection.getInstanceFollowRedirects();
    }

    public long getLastModified() {
        return this.connection.getLastModified();
    }

    public Permission getPermission() throws IOException {
        // Not tracked, so asking for the permission never connects.
        return this.connection.getPermission();
    }

    public int getReadTimeout() {
        return this.connection.getReadTimeout();
    }

    public String getRequestProperty(String field) {
        return this.connection.getRequestProperty(field);
    }

    public URL getURL() {
        return this.connection.getURL();
    }

    public boolean getUseCaches() {
        return this.connection.getUseCaches();
    }

    public void setAllowUserInteraction(boolean newValue) {
        this.connection.setAllowUserInteraction(newValue);
    }

    public void setChunkedStreamingMode(int chunkLength) {
        this.connection.setChunkedStreamingMode(chunkLength);
    }

    public void setConnectTimeout(int timeoutMillis) {
        this.connection.setConnectTimeout(timeoutMillis);
    }

    public void setDefaultUseCaches(boolean newValue) {
        this.connection.setDefaultUseCaches(newValue);
    }

    public void setDoInput(boolean newValue) {
        this.connection.setDoInput(newValue);
    }

    public void setDoOutput(boolean newValue) {
        this.connection.setDoOutput(newValue);
    }

    public void setFixedLengthStreamingMode(int contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setFixedLengthStreamingMode(long contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    public void setIfModifiedSince(long newValue) {
        this.connection.setIfModifiedSince(newValue);
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.connection.setInstanceFollowRedirects(followRedirects);
    }

    public void setReadTimeout(int timeoutMillis) {
        this.connection.setReadTimeout(timeoutMillis);
    }

    public void setRequestMethod(String method) throws ProtocolException {
        this.connection.setRequestMethod(method);
    }

    public void setRequestProperty(String field, String newValue) {
        this.connection.setRequestProperty(field, newValue);
    }

    public void setUseCaches(boolean newValue) {
        this.connection.setUseCaches(newValue);
    }

    public void addRequestProperty(String field, String newValue) {
        this.connection.addRequestProperty(field, newValue);
    }

    public boolean getAllowUserInteraction() {
        return this.connection.getAllowUserInteraction();
    }

    public boolean usingProxy() {
        return this.connection.usingProxy();
    }

    public int getConnectTimeout() {
        return this.connection.getConnectTimeout();
    }

    public String getContentEncoding() {
        return this.connection.getContentEncoding();
    }

    public long getDate() {
        return this.connection.getDate();
    }

    public boolean getDefaultUseCaches() {
        return this.connection.getDefaultUseCaches();
    }

    public boolean getDoInput() {
        return this.connection.getDoInput();
    }

    public boolean getDoOutput() {
        return this.connection.getDoOutput();
    }

    public InputStream getErrorStream() {
        // Returned raw, not passed through the tracker, and not closed by disconnect.
        return this.connection.getErrorStream();
    }

    public long getExpiration() {
        return this.connection.getExpiration();
    }

    @Override
    public String toString() {
        return this.connection.toString();
    }

    public long getIfModifiedSince() {
        return this.connection.getIfModifiedSince();
    }
}
