/*
 * Holds the settings for one storage client, built only through Builder. The constructor applies
 * each builder value only when it is usable and otherwise keeps the field default. The endpoint is
 * always wrapped in a new ServiceUtils, which the tunnel uses to build request URLs.
 */
package com.meituan.android.mss.model;

import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.net.sign.AuthProvider;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.android.mss.utils.StringUtils;

public class MssConfig {

  private String bizId = "default";

  public int maxRequests = 5; // 最大并发请求数,默认5

  public MssBaseRequest.RequestType requestType = MssBaseRequest.RequestType.S3Plus;

  public AuthProvider authProvider;

  public ServiceUtils serviceUtils;

  private MssConfig(Builder builder) {
    // Zero or a negative count keeps the default of 5.
    if (builder.maxRequests > 0) {
      this.maxRequests = builder.maxRequests;
    }

    // A null or empty id keeps "default".
    if (!StringUtils.isEmpty(builder.bizId)) {
      this.bizId = builder.bizId;
    }

    // Copied as is, so it stays null if never set.
    this.authProvider = builder.authProvider;

    if (builder.requestType != null) {
      this.requestType = builder.requestType;
    }

    // Passed on even when null, because no endpoint check is made here.
    serviceUtils = new ServiceUtils(builder.endpoint);
  }

  public String getBizId() {
    return bizId;
  }

  public static class Builder {
    private int maxRequests;
    private String bizId;
    private AuthProvider authProvider;
    private MssBaseRequest.RequestType requestType;
    private String endpoint;

    public Builder() {}

    public MssConfig build() {
      return new MssConfig(this);
    }

    public Builder setAuthProvider(AuthProvider authProvider) {
      this.authProvider = authProvider;
      return this;
    }

    public Builder setBizId(String bizId) {
      this.bizId = bizId;
      return this;
    }

    public Builder setEndpoint(String endpoint) {
      this.endpoint = endpoint;
      return this;
    }

    public Builder setMaxRequests(int maxRequests) {
      this.maxRequests = maxRequests;
      return this;
    }

    public Builder setRequestType(MssBaseRequest.RequestType requestType) {
      this.requestType = requestType;
      return this;
    }

  }
}
