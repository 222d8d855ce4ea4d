/*
 * Sends a POST request to a log-upload host over HTTPS, streams an optional body from an
 * InputStream, and returns the response bytes only when the status is 200. buildUrl puts a host in
 * front of the caller's path, choosing it by the beta flag and falling back to built-in hosts when
 * the configured one is empty. doPostRequest opens the connection through a pluggable factory and
 * reuses one pooled buffer for both the upload and download copy loops. After the request, either
 * the response text or the exception trace is recorded through Logan.w.
 */
package com.dianping.networklog.upload;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.dianping.networklog.util.FileUtils2;
import com.dianping.networklog.util.LoganConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@Deprecated
class LoganHttpClient {
    /**
     * Lets callers, such as tests, supply their own connection in place of the one
     * URL.openConnection returns.
     */
    interface ConnectionFactory {
        HttpURLConnection open(URL url) throws IOException;
    }

    @VisibleForTesting
    public static class DefaultConnectionFactory implements ConnectionFactory {
        @Override
        public HttpURLConnection open(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }


    private static LoganHttpClient instance;

    private ConnectionFactory connectionFactory;

    private static final BufferPool bufferPool = new BufferPool(1024);

    @VisibleForTesting
    public static String DEFAULT_HOST = "upload.example";

    @VisibleForTesting
    public static String TEST_HOST = "staging.upload.example";


    public LoganHttpClient() {
        this(new DefaultConnectionFactory());
    }

    public LoganHttpClient(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Returns the static instance field when it is non-null; otherwise returns the holder's shared
     * instance, which the class loader creates on first access.
     */
    public static LoganHttpClient getInstance() {
        if (instance != null) {
            return instance;
        }
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final LoganHttpClient INSTANCE = new LoganHttpClient();
    }

    @VisibleForTesting
    String buildUrl(String url) {
        StringBuilder urlBuilder = new StringBuilder("https://");
        String host;
        if (Logan.getBeta()) {
            // test host.
            host = LoganConfig.getBetaHost();
            if (TextUtils.isEmpty(host)) {
                host = TEST_HOST;
            }
        } else {
            // release host
            host = LoganConfig.getReleaseHost();
            if (TextUtils.isEmpty(host)) {
                host = DEFAULT_HOST;
            }
        }
        return urlBuilder.append(host)
                .append(url)
                .toString();
    }

    /**
     * Returns null for an empty url, for any status other than 200, and when an exception is
     * caught. The header map may be null. Past the empty-url check, the finally block always
     * closes in.
     */
    public byte[] doPostRequest(String strUrl, InputStream in, Map<String, String> header) {
        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }
        if (Logan.getDebug()) {
            Log.d("LoganHttpClient", "[doPostRequest] " + strUrl);
            Log.d("LoganHttpClient", "[doPostRequest] " + header);
        }
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream;
        // The buffer is taken before the try so that finally can hand it back on every path.
        byte[] buffer = bufferPool.getBuffer(1024);
        byte[] data = null;
        try {
            String url = buildUrl(strUrl);
            URL realUrl = new URL(url);
            conn = connectionFactory.open(realUrl);
            if(header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // The request only gets an output stream when there is a body. A null stream sends the
            // POST without writing anything.
            if (in != null) {
                conn.setDoOutput(true);
                outputStream = conn.getOutputStream();
                int len;
                while ((len = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
            // A response such as 204 or 500 skips the read below and leaves data null.
            int code = conn.getResponseCode();
            if (Logan.getDebug()) {
                Log.d("LoganHttpClient", "[doPostRequest] resp code: " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                int len;
                inputStream = conn.getInputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                data = byteArrayOutputStream.toByteArray();
            }
            // Stays empty when data is null, so the log shows an empty response instead of the
            // word null.
            String result = "";
            if (data != null) {
                result = new String(data);
            }
            if (Logan.getDebug()) {
                Log.d("LoganHttpClient", "doPostRequest response: " + result);
            }
            Logan.w("doPostRequest response:" + result, 1);
        } catch (Exception e) {
            if (Logan.getDebug()) {
                Log.w("LoganHttpClient", "network error", e);
            }
            Logan.w("doPostRequest exception:" + Log.getStackTraceString(e), 1);
        } finally {
            // The pooled buffer goes back first, then both streams and the caller's input close,
            // and the connection is dropped last.
            bufferPool.returnBuffer(buffer);
            FileUtils2.closeQuietly(outputStream);
            FileUtils2.closeQuietly(inputStream);
            FileUtils2.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Both timeouts are in milliseconds, so each is 30 seconds.
     */
    protected static final int READ_TIMEOUT = 30000;
    protected static final int CONNECT_TIMEOUT = 30000;

}
