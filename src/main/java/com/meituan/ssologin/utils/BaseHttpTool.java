/*
 * Builds the parts of an MWS-style signed request header. buildMwsAuthorization signs "METHOD
 * URL\nDATE" with HMAC-SHA1 under the host's client secret and returns "MWS clientId:signature".
 * getHttpDate supplies the GMT date, which must be the same string that is signed and sent with
 * the request.
 */
package com.meituan.ssologin.utils;

import android.util.Base64;

import com.meituan.ssologin.HostFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaseHttpTool {

  public static final String HTTP_POST = "POST";
  public static final String HTTP_PUT = "PUT";
  public static final String HTTP_DELETE = "DELETE";
  public static final String HTTP_UPDATE = "UPDATE";
  public static final String HTTP_GET = "GET";

  /**
   * Returns null if either input is null or the Mac cannot be set up. Both strings become bytes in
   * the platform default charset. NO_WRAP keeps the Base64 digest on one line for the header.
   */
  private static String hmacSha1Base64(String secret, String signString) {
    if (signString == null || secret == null) {
      return null;
    }
    try {
      SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(key);
      byte[] rawHmac = mac.doFinal(signString.getBytes());
      return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      Utils.logException(e);
    } catch (InvalidKeyException e) {
      Utils.logException(e);
    }
    return null;
  }

  public static String getHttpDate() {
    Date datetime = new Date(System.currentTimeMillis());
    // The English locale keeps day and month names the same on any device language. The day of
    // month is not zero-padded.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return sdf.format(datetime);
  }

  public static String buildMwsAuthorization(String method, String url, String httpDate) {
    // For example, GET and /api/x give "GET /api/x\n" followed by the date. If signing returns
    // null, the header ends in "null".
    String str = String.format("%s %s\n%s", method, url, httpDate);
    String signature = hmacSha1Base64(HostFactory.getHosts().getClientSecret(), str);
    return "MWS " + HostFactory.getHosts().getClientId() + ":" + signature;
  }
}
