/*
 * Imitates an HttpURLConnection by holding request headers and body in memory, then sending them
 * through NVNetworkService.execSync the first time getInputStream or getResponseCode is called.
 * Status, headers and body are then served from the stored Response. connect and disconnect do
 * nothing, and the send happens once, so the method, headers, body, timeouts and TLS settings must
 * be set before the response is read. Redirects are followed within that first send.
 */
package com.dianping.nvnetwork;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

class NVHttpCon extends HttpURLConnection {

  /**
   * Guards the single send: once true, later reads reuse the stored response even when it is null.
   */
  private boolean responseFetched = false;
  /**
   * Holds the larger of the connect and read timeouts, because the request takes only one timeout.
   */
  private int timeout;
  private NVNetworkService networkService;
  private Response response;
  private ByteArrayOutputStream requestBody;
  private HashMap<String, String> requestHeaders;
  private InputStream responseStream;
  /**
   * Built once on the first getHeaderFields call, after which it is not refreshed from the
   * response.
   */
  private Map<String, List<String>> headerFieldsCache;
  private HostnameVerifier hostnameVerifier;
  private SSLSocketFactory sslSocketFactory;

  public NVHttpCon(URL url, NVNetworkService networkService) {
    super(url);
    this.networkService = networkService;
  }

  @Override
  public void addRequestProperty(String field, String newValue) {
    if (field == null) {
      return;
    }
    if (requestHeaders == null) {
      requestHeaders = new HashMap<>();
    }
    // A null value removes the header, and a repeated field overwrites the earlier value instead
    // of adding a second one.
    if (newValue == null) {
      requestHeaders.remove(field);
    } else {
      requestHeaders.put(field, newValue);
    }
  }

  @Override
  public void connect() throws IOException {
  }

  @Override
  public void disconnect() {
  }

  @Override
  public InputStream getErrorStream() {
    // The body is returned as an error stream only for status 400 and above, and each call wraps
    // it in a new stream.
    if (response != null && response.statusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
      return new ByteArrayInputStream(response.result());
    }

    return null;
  }

  @Override
  public int getContentLength() {
    return super.getContentLength();
  }

  @Override
  public String getHeaderField(int pos) {
    throw new UnsupportedOperationException("unsupported operation!");
  }

  @Nullable
  @Override
  public String getHeaderField(String key) {
    if (response == null || response.headers() == null || key == null) {
      return null;
    }
    // Header names are matched without regard to case, so "content-type" finds "Content-Type".
    for (String k : response.headers().keySet()) {
      if (k.equalsIgnoreCase(key)) {
        return response.headers().get(k);
      }
    }
    return null;
  }

  @Override
  public String getHeaderFieldKey(int pos) {
    throw new UnsupportedOperationException("unsupported operation!");
  }

  @Nullable
  @Override
  public Map<String, List<String>> getHeaderFields() {
    if (response == null || response.headers() == null) {
      return null;
    }
    if (headerFieldsCache == null) {
      headerFieldsCache = new HashMap<>();
      // Each header becomes a one-element list, because the response stores one value per name.
      for (String k : response.headers().keySet()) {
        List<String> value = new ArrayList<>();
        value.add(response.headers().get(k));
        headerFieldsCache.put(k, value);
      }
    }
    return headerFieldsCache;
  }

  @Nullable
  @Override
  public String getRequestProperty(String field) {
    if (field != null && requestHeaders != null) {
      return requestHeaders.get(field);
    }
    return null;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    if (!responseFetched) {
      responseFetched = true;
      // Locals let redirects change the URL, method and body, while the url field keeps the first
      // URL, which is the one a FileNotFoundException reports.
      String u = url.toString();
      String m = getRequestMethod();
      ByteArrayOutputStream rb = requestBody;
      int counter = 0;
      boolean redirected;
      // Follows redirects by re-issuing the request as a GET without a body.
      do {
        redirected = false;
        Request.Builder builder = new Request.Builder()
            .url(u)
            .method(m)
            .headers(requestHeaders)
            .timeout(timeout);
        if (rb != null) {
          // The buffered body is copied into a fresh stream on each pass, so a retry after a
          // redirect never reads a spent stream.
          builder.input(new ByteArrayInputStream(rb.toByteArray()));
        }
        if (hostnameVerifier != null) {
          builder.hostnameVerifier(hostnameVerifier);
        }
        if (sslSocketFactory != null) {
          builder.sslSocketFactory(sslSocketFactory);
        }
        Request req = builder.build();
        response = networkService.execSync(req);
        if (getInstanceFollowRedirects()
            && response != null
            && response.statusCode() / 100 == 3
            && response.headers() != null) {
          String location = response.headers().get("Location");
          if (!TextUtils.isEmpty(location)) {
            // The check comes before the increment, so six redirects are followed: counter goes
            // from 0 to 6, and a seventh Location throws.
            if (counter++ > 5) {
              throw new IOException("too many redirects.");
            }
            redirected = true;
            u = new URL(new URL(u), location).toString();
            m = "GET";
            // The redirected request is a GET with no body.
            rb = null;
          }
        }
      } while (redirected);
    }
    // A missing response or body raises IOException, while status 400 and above raises
    // FileNotFoundException, as HttpURLConnection does.
    if (response == null || response.result() == null) {
      throw new IOException("error to get response.");
    } else if (response.statusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
      throw new FileNotFoundException(url.toString());
    } else {
      // The stream is cached, so repeated calls share one read position.
      if (responseStream == null) {
        responseStream = new ByteArrayInputStream(response.result());
      }
      return responseStream;
    }
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    // Bytes written here are sent only when the response is first read, and writes after that are
    // ignored.
    if (requestBody == null) {
      requestBody = new ByteArrayOutputStream();
    }
    return requestBody;
  }

  @Override
  public int getResponseCode() throws IOException {
    if (!responseFetched) {
      try {
        // Only FileNotFoundException is swallowed, so other IOExceptions from the send still reach
        // the caller.
        getInputStream();
      } catch (FileNotFoundException e) {
        // Status 400 and above still has a response whose code is returned below.
      }
    }
    if (response != null) {
      return response.statusCode();
    } else {
      // -1 means no response was obtained.
      return -1;
    }
  }

  @Override
  public String getResponseMessage() throws IOException {
    throw new UnsupportedOperationException("unsupported operation!");
  }

  @Override
  public void setConnectTimeout(int timeoutMillis) {
    super.setConnectTimeout(timeoutMillis);
    // Example: connect 5000 then read 10000 gives 10000, and a later connect of 3000 leaves it at
    // 10000.
    this.timeout = timeout > timeoutMillis ? timeout : timeoutMillis;
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    super.setInstanceFollowRedirects(followRedirects);
  }

  @Override
  public void setReadTimeout(int timeoutMillis) {
    super.setReadTimeout(timeoutMillis);
    this.timeout = timeout > timeoutMillis ? timeout : timeoutMillis;
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    super.setRequestMethod(method);
  }

  @Override
  public void setRequestProperty(String field, String newValue) {
    addRequestProperty(field, newValue);
  }

  @Override
  public boolean usingProxy() {
    return false;
  }

  /**
   * It takes effect only if set before the first send.
   */
  void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.hostnameVerifier = hostnameVerifier;
  }

  void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
    this.sslSocketFactory = sslSocketFactory;
  }
}
