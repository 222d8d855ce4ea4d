/*
 * Plain holder of bucket, key, headers and an enabled flag.
 */
package com.meituan.android.mss.net;

import java.util.List;

public class MssBaseRequest {

  public enum RequestType {
    S3Plus, Venus
  }

  public String bucket;

  public String key;

  public List<Header> headers;

  public boolean enabled;

}
