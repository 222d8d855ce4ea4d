/*
 * Turns a map of form fields into URL-encoded key=value text joined by '&', and serves it as a
 * byte stream from openSource, the hook it overrides from WrapInputStream. The charset set at
 * construction, ISO-8859-1 unless another is given, both percent-encodes values and converts the
 * text to bytes. toString renders the same text.
 */
package com.dianping.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

public class FormInputStream extends WrapInputStream
{
  public static final String defaultCharset = "ISO-8859-1";
  public static final String defaultEncoding = "ISO-8859-1";
  private String charset;
  private HashMap<String, String> params;

  /** Takes alternating keys and values. */
  public FormInputStream(String... paramArrayOfString)
  {
    // Entries are taken two at a time and an odd trailing key is dropped: ("a","1","b") yields
    // only a=1; a repeated key keeps its later value.
    int i = paramArrayOfString.length / 2;
    HashMap localHashMap = new HashMap(i);
    for (int j = 0; j < i; j++)
      localHashMap.put(paramArrayOfString[(2 * j)], paramArrayOfString[(2 * j + 1)]);
    this.params = localHashMap;
    this.charset = "ISO-8859-1";
  }

  public FormInputStream(HashMap<String, String> paramHashMap)
  {
    this(paramHashMap, "ISO-8859-1");
  }

  public FormInputStream(HashMap<String, String> paramHashMap, String paramString) {
    this.params = paramHashMap;
    this.charset = paramString;
  }

  public String getCharset() {
    return this.charset;
  }

  public HashMap<String, String> getParams() {
    return this.params;
  }

  @Override
  public String toString() {
    try {
      return buildQuery();
    } catch (Exception localException) {
    }
    return "";
  }

  private String buildQuery() throws UnsupportedEncodingException
  {
    StringBuilder localStringBuilder = new StringBuilder();

    // Fields come out in HashMap iteration order, not insertion order; only values are
    // URL-encoded, keys are appended as given, and a null value yields "key=".
    for (Map.Entry localEntry : this.params.entrySet()) {
      if (localStringBuilder.length() > 0) {
        localStringBuilder.append('&');
      }
      localStringBuilder.append((String)localEntry.getKey());
      localStringBuilder.append('=');
      if (localEntry.getValue() != null)
        localStringBuilder.append(URLEncoder.encode((String)localEntry.getValue(), this.charset));
    }
    return localStringBuilder.toString();
  }

  @Override
  protected InputStream openSource()
    throws IOException
  {
    try
    {
      byte[] arrayOfByte = buildQuery().getBytes(this.charset);
      return new ByteArrayInputStream(arrayOfByte);
    } catch (UnsupportedCharsetException localUnsupportedCharsetException) {
      // Only the failed charset lookup needs wrapping; the UnsupportedEncodingException that
      // buildQuery can throw is already an IOException.
      throw new IOException(localUnsupportedCharsetException.getMessage());
    }
  }
}
