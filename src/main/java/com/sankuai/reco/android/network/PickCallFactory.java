/*
 * Decorates another RawCall.Factory by rewriting each request before passing it on. It signs the
 * request with Date, Key and Authorization headers, plus Token when one exists, and it signs a
 * POST body as a query string. When a flag in private SharedPreferences is on, it also redirects
 * the request to a mock host. The signature is an MD5 over a random key, the query, the token, the
 * method and the date. Any failure inside get comes back as a RuntimeException.
 */
package com.sankuai.reco.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.reco.android.network.holder.NetEnvironmentHolder;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okio.Buffer;

public final class PickCallFactory implements RawCall.Factory {

  private static final String MOCK_CONFIG_PREF = "mock_config";
  private static final String MOCK_ENABLE_KEY = "mock_enable";

  private static final String APP_KEY = "YOUR_SIGN_SECRET";
  private static final String MOCK_HOST = "mock-server.example";

  private static final SecureRandom RANDOM = new SecureRandom();

  private final RawCall.Factory delegate;
  private final SharedPreferences mockConfigPrefs;

  private PickCallFactory(RawCall.Factory delegate) {
    this.delegate = delegate;
    this.mockConfigPrefs = getMockConfig();
  }

  private String normalizeUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      throw new IllegalStateException("request url should not be null");
    }
    Uri uri = Uri.parse(url);
    return uri.buildUpon().toString();
  }

  /**
   * Returns the name from each &-separated pair: for example "a=1&b=2&c" gives a, b and c. An
   * empty string, or one without any '=', gives an empty array.
   */
  static String[] extractQueryKeys(String query) {
    if (TextUtils.isEmpty(query) || !query.contains("=")) {
      return new String[]{};
    }

    String[] querys = query.split("&");
    String[] keys = new String[querys.length];
    for (int i = 0; i < querys.length; i++) {
      String json = querys[i];
      int eq = json.indexOf("=");
      keys[i] = eq < 0 ? json : json.substring(0, eq);
    }
    return keys;
  }

  /**
   * The pieces are joined in a fixed order, with APP_KEY between them and the key at both ends.
   * The whole string is upper-cased before hashing, so letter case does not change the signature.
   * A null token joins as the text null.
   */
  public static String sign(
      String key, String querystring, String token, String method, String date) {
    String requestString =
        key
            + querystring
            + APP_KEY
            + token
            + APP_KEY
            + method
            + APP_KEY
            + date
            + key;
    requestString = requestString.toUpperCase();
    return md5Hex(requestString);
  }

  /**
   * Formats the current time in GMT with English day and month names, whatever the device locale.
   */
  public static String getGmtDate() {
    Calendar cd = Calendar.getInstance();
    SimpleDateFormat sdf =
        new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return sdf.format(cd.getTime());
  }

  /**
   * Token is added only when it is non-null, while Date, Key and Authorization are always added.
   * The date and key in the headers are the same values that went into the signature.
   */
  public static List<Pair<String, String>> buildAuthHeaders(
      String token, String method, String querystring) {
    ArrayList<Pair<String, String>> list = new ArrayList<>();
    String date = getGmtDate();
    //use token sign
    if (token != null) {
      list.add(new Pair<>("Token", token));
    }
    String key = randomDigits(8);
    list.add(new Pair<>("Date", date));
    list.add(new Pair<>("Key", key));
    list.add(new Pair<>("Authorization", sign(key, querystring, token, method, date)));
    return list;
  }

  /**
   * The number is not zero-padded, so it can be shorter than length: a draw of 0.00123456 with
   * length 8 gives 123456.
   */
  public static String randomDigits(int length) {
    int x = (int) (RANDOM.nextDouble() * Math.pow(10, length));
    return "" + x;
  }

  /**
   * Integer.toHexString of a negative byte yields eight characters, so only the last two are kept.
   * A one-character result gets a leading 0. Each byte therefore gives two lowercase hex digits.
   */
  public static String md5Hex(String origin) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] bytes = md.digest(origin.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder();
      for (byte b : bytes) {
        String hex = Integer.toHexString(b);
        if (hex.length() == 1) {
          sb.append('0');
          sb.append(hex.charAt(hex.length() - 1));
        } else {
          sb.append(hex.substring(hex.length() - 2));
        }
      }
      return sb.toString();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Removes each name=value pair that follows ? or &, together with one trailing &, then strips
   * any trailing &s. For example, in p?a=1&b=2, removing a gives p?b=2 and removing b gives p?a=1.
   */
  static String removeQueryParams(String url, String[] queryNames) {
    for (int i = 0; i < queryNames.length; i++) {
      url =
          url.replaceAll(
              "(?<=[\\?&])" + Pattern.quote(queryNames[i]) + "=[^&]*&?", "");
    }
    return url.replaceAll("&+$", "");
  }

    public static void setMockEnabled(boolean enable) {
        getMockConfig().edit().putBoolean(MOCK_ENABLE_KEY, enable).apply();
    }

    /**
     * Splits the url into scheme, host, and the path with its query, and moves the request to the
     * mock host while keeping the original host and scheme in headers. The url must contain a '/'
     * after the host, or substring throws.
     */
    void rewriteToMockHost(String url, Request.Builder builder) {
    int schemeEnd = url.indexOf("://");
    int hostEnd = url.indexOf('/', schemeEnd + 3);
    String scheme = url.substring(0, schemeEnd);
    String host = url.substring(schemeEnd + 3, hostEnd);
    String path =
        url.substring(
            hostEnd + 1); // note: path contains the query

        //bypass images(*.jpg *.png)
    String cleanPath = path.split("\\?")[0];
    if (cleanPath.endsWith(".jpg") || cleanPath.endsWith(".png")) {
      return;
    }

    String mockBase = "http://" + getMockHost() + '/';
    mockBase += mockBase.endsWith("/") ? "" : '/';
    builder.addHeader("MKUnionId", "DP"); // Union是 DP，AppID是 1
    builder.addHeader("MKOriginHost", host);
    builder.addHeader("MKScheme", scheme);
    builder.addHeader("MKTunnelType", "tcp");
    builder.addHeader("MKAppID", "1");
    builder.url(mockBase + path);
  }

  @Override
  public RawCall get(Request request) {
    try {
      String token = NetEnvironmentHolder.getEnvironment().token();
      String url = normalizeUrl(request.url());
      Request.Builder builder = request.newBuilder().url(url);
      if ("POST".equals(request.method())) {
        builder.removeHeader("token");
        builder.addHeader("post-fail-over", "true");
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer.outputStream());
        String requestString = new String(buffer.readUtf8());
        String queryString = URLDecoder.decode(requestString, "UTF-8");
        for (Pair<String, String> header : buildAuthHeaders(token, "POST", queryString)) {
          builder.addHeader(header.first, header.second);
        }

        // A POST whose method header is DELETE is re-signed as DELETE over the same body. The new
        // signature replaces the Date, Key and Authorization added just above.
        String method = request.header("method");
        if (TextUtils.equals(method, "DELETE")) {
          builder.removeHeader("method");
          builder.removeHeader("Authorization");
          builder.removeHeader("Date");
          builder.removeHeader("Key");
          String date = getGmtDate();
          String key = randomDigits(8);
          String newSign = sign(key, queryString, token, "DELETE", date);
          builder.addHeader("Date", date);
          builder.addHeader("Key", key);
          builder.addHeader("Authorization", newSign);
        }

        // Every parameter named in the body is stripped from the url: a body of a=1 removes a=...
        // from the query.
        String[] queryKeys = extractQueryKeys(queryString);
        url = removeQueryParams(url, queryKeys);
      } else if ("DELETE".equalsIgnoreCase(request.method())
          && "cinemaCollect".equalsIgnoreCase(request.header("cinemaCollect"))) {
        List<Pair<String, String>> pairs = buildAuthHeaders(token, "DELETE", "");
        for (Pair<String, String> header : pairs) {
          builder.addHeader(header.first, header.second);
        }
        // The cinemaCollect header only selects this branch and is removed before the request is
        // sent; both DELETE branches sign in the same way.
        builder.removeHeader("cinemaCollect");
      } else if ("DELETE".equalsIgnoreCase(request.method())) {
        List<Pair<String, String>> pairs = buildAuthHeaders(token, "DELETE", "");
        for (Pair<String, String> header : pairs) {
          builder.addHeader(header.first, header.second);
        }
      } else {
        builder.removeHeader("token");
        for (Pair<String, String> header : buildAuthHeaders(token, "GET", "")) {
          builder.addHeader(header.first, header.second);
        }
      }

      // The url is set again because the POST branch may have shortened it after the builder was
      // created.
      builder.url(url);
      if (isMockEnabled(mockConfigPrefs)) {
        rewriteToMockHost(url, builder);
      }
      return delegate.get(builder.build());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static PickCallFactory create(RawCall.Factory delegate) {
    return new PickCallFactory(delegate);
  }

  private static SharedPreferences getMockConfig() {
    return ContextSingleton.getContext().getSharedPreferences(MOCK_CONFIG_PREF, Context.MODE_PRIVATE);
  }

  private static String getMockHost() {
    return MOCK_HOST;
  }

  private static boolean isMockEnabled(@NonNull SharedPreferences config) {
    return config.getBoolean(MOCK_ENABLE_KEY, false);
  }
}
