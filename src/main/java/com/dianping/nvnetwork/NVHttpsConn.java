/*
 * Presents an HTTPS-shaped connection to callers while handing request setup and response reading
 * to an NVHttpCon built for the same URL and service. Request properties, timeouts, method and the
 * redirect flag go to the delegate. Header, status, body and error-stream reads come back from the
 * delegate, so callers see what it produced. TLS hooks are stored on both the superclass and the
 * delegate. Session queries such as the cipher suite and certificates are answered locally,
 * without consulting the delegate.
 */
package com.dianping.nvnetwork;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

class NVHttpsConn extends HttpsURLConnection {
    /**
     * Receives every forwarded call; it is assigned only in the constructor, so all settings and
     * results for this connection live in one NVHttpCon.
     */
    private NVHttpCon delegate;

    protected NVHttpsConn(URL url, NVNetworkService service) {
        super(url);
        // Built with the same URL the superclass holds, so the URL reported by HttpsURLConnection
        // and the one the delegate is given match.
        delegate = new NVHttpCon(url, service);
    }

    @Override
    public void connect() throws IOException {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public String getCipherSuite() {
        // No handshake details are tracked here: the cipher suite is null, and both certificate
        // queries return empty arrays rather than null, so callers iterating them see zero
        // entries.
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return new Certificate[0];
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return new Certificate[0];
    }

    @Override
    public String getHeaderField(int pos) {
        // Both header overloads and getHeaderFieldKey read the delegate, so positional and named
        // lookups describe the same response.
        return delegate.getHeaderField(pos);
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // Also stored on the superclass so the inherited getHostnameVerifier returns what was set,
        // while the delegate receives its own reference; the SSL socket factory below follows the
        // same pattern.
        super.setHostnameVerifier(hostnameVerifier);
        delegate.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        super.setSSLSocketFactory(sslSocketFactory);
        delegate.setSslSocketFactory(sslSocketFactory);
    }

    @Nullable
    @Override
    public String getHeaderField(String key) {
        return delegate.getHeaderField(key);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return delegate.getHeaderFieldKey(posn);
    }

    @Nullable
    @Override
    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    @Nullable
    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        // Timeouts, the method and the redirect flag go only to the delegate, not to the
        // superclass fields, so inherited getters that are not overridden here, such as
        // getConnectTimeout, will not reflect these values.
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }
}
