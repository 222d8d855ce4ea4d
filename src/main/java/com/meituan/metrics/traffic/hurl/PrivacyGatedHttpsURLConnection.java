/*
 * Wraps an HttpsURLConnection so that its request and response calls get the same tracking and
 * privacy gate as plain HTTP. Its TLS calls (cipher suite, certificates, principals, hostname
 * verifier, socket factory) go straight to the wrapped connection. The HTTP wrapper is built over
 * the same u that the TLS calls use, so a verifier or socket factory set here is set on the object
 * the tracker wraps. The base class's own fields, set from u's URL, are never read.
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
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTPS form of PrivacyGatedHttpURLConnection: its HTTP calls go to a
 * PrivacyGatedHttpURLConnection over the same connection (tracked and gated there), and its TLS
 * calls to the wrapped HttpsURLConnection.
 */
final class PrivacyGatedHttpsURLConnection extends HttpsURLConnection {

    /**
     * Owns the tracker and the forbidden flag; every non-TLS call below goes through it.
     */
    private final PrivacyGatedHttpURLConnection http;
    /**
     * The caller's connection, kept for the TLS accessors, which the HTTP wrapper does not offer.
     */
    private final HttpsURLConnection https;

    PrivacyGatedHttpsURLConnection(HttpsURLConnection u, boolean forbidden) {
        super(u.getURL());
        // Built here rather than passed in, so each HTTPS wrap gets its own tracker over u.
        this.http = new PrivacyGatedHttpURLConnection(u, forbidden);
        this.https = u;
    }

    @Override
    public String getCipherSuite() {
        // TLS reads are not gated, so they reach u whatever the forbidden flag says.
        return https.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return https.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return https.getServerCertificates();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return https.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return https.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier verifier) {
        // Set this, like the socket factory below, before connect or any response read, since u
        // uses it when it opens the TLS connection.
        https.setHostnameVerifier(verifier);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return https.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        https.setSSLSocketFactory(factory);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return https.getSSLSocketFactory();
    }

    @Override
    public void connect() throws IOException {
        // Must go through http, not https: calling u.connect() directly would bypass both the
        // forbidden check and the tracker's record of the request.
        http.connect();
    }

    @Override
    public Object getContent() throws IOException {
        return http.getContent();
    }

    @Override
    public String getHeaderField(int i) {
        // For a forbidden connection this and the other header reads come back empty or with their
        // defaults rather than throwing, unlike getInputStream.
        return http.getHeaderField(i);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return http.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return http.getOutputStream();
    }

    @Override
    public Permission getPermission() throws IOException {
        // Gated in http, so with forbidden set this throws PrivacyForbiddenException even though
        // it only asks for a permission.
        return http.getPermission();
    }

    @Override
    public int getResponseCode() throws IOException {
        return http.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return http.getResponseMessage();
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        // Streaming-mode and request setters are never gated, so a forbidden connection can still
        // be configured and fails only once it is asked to connect or read.
        http.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String getHeaderField(String s) {
        return http.getHeaderField(s);
    }

    /**
     * The long overloads exist only from the API levels noted, so callers must check the SDK
     * version before using them.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        http.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return http.getContent(types);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        http.addRequestProperty(field, newValue);
    }

    @Override
    public void disconnect() {
        // Reaches the tracker through http, so the request's tracking ends here too, forbidden or
        // not.
        http.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return http.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return http.getConnectTimeout();
    }

    @Override
    public String getContentEncoding() {
        return http.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        // Gives -1 when forbidden, the usual value for an unknown length, so callers that size
        // buffers from it act as if no length was sent.
        return http.getContentLength();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public long getContentLengthLong() {
        return http.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return http.getContentType();
    }

    @Override
    public long getDate() {
        return http.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return http.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return http.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return http.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        return http.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return http.getExpiration();
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return http.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        return http.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return http.getHeaderFieldKey(posn);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public long getHeaderFieldLong(String field, long defaultValue) {
        return http.getHeaderFieldLong(field, defaultValue);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        // An empty map when forbidden, never null.
        return http.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return http.getIfModifiedSince();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return http.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return http.getLastModified();
    }

    @Override
    public int getReadTimeout() {
        return http.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        // Gives the tracker's resolved method, which can differ from what u itself reports.
        return http.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // Unlike u.getRequestProperties(), this can still be called after connect.
        return http.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return http.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        // Can differ from the URL passed to super in the constructor, once the tracker has
        // followed a privacy redirect.
        return http.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return http.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        http.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        http.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        http.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        http.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        http.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        http.setDoOutput(newValue);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        http.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        http.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        http.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        http.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        http.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        http.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Ends at the tracker's toString, two wrappers down, so logs name the tracked connection
        // rather than either wrapper.
        return http.toString();
    }

    @Override
    public boolean usingProxy() {
        // Read through the tracker rather than from u directly, like every other non-TLS call.
        return http.usingProxy();
    }
}
