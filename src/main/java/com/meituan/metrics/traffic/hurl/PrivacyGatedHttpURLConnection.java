/*
 * An HttpURLConnection that forwards its overridden methods to a TrackedHttpURLConnection built
 * around the real connection, with a forbidden flag fixed at construction. On a forbidden
 * connection, calls that would connect, send or read the body throw PrivacyForbiddenException.
 * Response-header reads instead answer null, -1, an empty map or the caller's default. Setters and
 * the remaining getters pass straight through. The flag never changes, so a connection created
 * forbidden stays forbidden for its whole life.
 */
package com.meituan.metrics.traffic.hurl;

import android.os.Build;

import androidx.annotation.RequiresApi;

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

final class PrivacyGatedHttpURLConnection extends HttpURLConnection {

    /**
     * Tracking wrapper that reports request and response once each and holds the real connection.
     * The overridden methods forward here instead of using the superclass's own fields.
     */
    private final TrackedHttpURLConnection connection;
    /**
     * Result of the privacy check made in HttpURLWrapper, read by every gated method below.
     */
    private final boolean forbidden;

    PrivacyGatedHttpURLConnection(HttpURLConnection u, boolean forbidden) {
        // The base class requires a URL, so it is given the wrapped connection's URL and both
        // agree.
        super(u.getURL());
        // The tracker is created and its detail recorded here even when forbidden is true, because
        // the constructor always runs.
        this.connection = new TrackedHttpURLConnection(u);
        this.forbidden = forbidden;
    }

    @Override
    public void connect() throws IOException {
        // The check comes before the delegate call, so a forbidden request neither reaches the
        // network nor gets a request recorded.
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        connection.connect();
    }

    @Override
    public Object getContent() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        return connection.getContent();
    }

    @Override
    public String getHeaderField(int i) {
        if (forbidden) {
            // Null is what HttpURLConnection returns for a header index that does not exist, so
            // callers see an ordinary missing header.
            return null;
        }
        return connection.getHeaderField(i);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        return connection.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        return connection.getOutputStream();
    }

    @Override
    public Permission getPermission() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        // Gated like the stream getters, so a forbidden connection reveals nothing about its
        // target through the permission either.
        return connection.getPermission();
    }

    @Override
    public int getResponseCode() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        // The delegate may open and track the input stream before reading the code; a forbidden
        // connection stops before any of that.
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        return connection.getResponseMessage();
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        // Setters are passed through without the forbidden check. Response-header reads of a
        // forbidden connection answer as if no header came, since tracking them would connect.
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String getHeaderField(String s) {
        if (forbidden) {
            return null;
        }
        return connection.getHeaderField(s);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        // Like the int overload, this sets the mode directly and is not gated.
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        PrivacyForbiddenException.throwIfForbidden(forbidden);
        return connection.getContent(types);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        if (forbidden) {
            // -1 is HttpURLConnection's value for an unknown length, matching a response with no
            // Content-Length header.
            return -1;
        }
        return connection.getContentLength();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public long getContentLengthLong() {
        if (forbidden) {
            return -1;
        }
        return connection.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        if (forbidden) {
            return null;
        }
        return connection.getContentType();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        // Not gated. A forbidden connection never connects through this wrapper, and
        // HttpURLConnection returns null here when there was no error response.
        return connection.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        if (forbidden) {
            // Returning the caller's default is the same answer given when the header is absent.
            return defaultValue;
        }
        return connection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        if (forbidden) {
            return defaultValue;
        }
        return connection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        if (forbidden) {
            return null;
        }
        return connection.getHeaderFieldKey(posn);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public long getHeaderFieldLong(String field, long defaultValue) {
        if (forbidden) {
            return defaultValue;
        }
        return connection.getHeaderFieldLong(field, defaultValue);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if (forbidden) {
            // An empty map keeps callers that iterate the headers working without a null check.
            return Collections.<String, List<String>>emptyMap();
        }
        return connection.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        // Reports the method as the tracker records it: with doOutput set, a "GET" reads back as
        // "POST" here.
        return connection.resolveRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // Uses the delegate's safe variant, which gives an empty map instead of throwing once the
        // connection has connected.
        return connection.getSafeRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        connection.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        connection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        connection.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        connection.setDoOutput(newValue);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        connection.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // Any ProtocolException comes from the wrapped connection, for example a method it does
        // not accept or a call made after connecting.
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        connection.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // The description is the wrapped connection's, so logs show the real connection.
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }
}
