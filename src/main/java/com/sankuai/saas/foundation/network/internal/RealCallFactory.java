/*
 * Adds extra request headers from a hook before each raw call is created, then passes the request
 * to the wrapped factory. The hook is read from Constants on every call and may be null. Headers
 * already on the request take precedence over hook headers.
 */
package com.sankuai.saas.foundation.network.internal;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.network.compat.INetworkHookHandler;
import com.sankuai.saas.foundation.network.utils.Constants;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RawCall.Factory 实现类，为请求追加 hook 提供的请求头（已存在的请求头不覆盖）
 */
@Keep
public final class RealCallFactory implements RawCall.Factory {
  private final RawCall.Factory mRawCallFactory;

  public RealCallFactory(RawCall.Factory rawCallFactory) {
    this.mRawCallFactory = rawCallFactory;
  }

  @Override
  public RawCall get(Request request) {
    // Reading the field on every call means a hook set or cleared later still takes effect.
    final INetworkHookHandler hookHandler = Constants.hookHandler;
    final Map<String, String> headers =
        hookHandler == null ? null : hookHandler.handleAppendRequestHeader();
    // When the hook is null or returns no headers, the original request goes through untouched and
    // no builder is made.
    if (!CollectionUtils.isEmpty(headers)) {
      // Names are collected once before the loop, so only headers present on the original request
      // block a hook header.
      final Set<String> headerNames = convertHeaderNameSet(request.headers());
      final Request.Builder builder = request.newBuilder();
      for (final String name : headers.keySet()) {
        final String value = headers.get(name);
        // The check compares exact strings, so an existing "token" blocks a hook "token" but not
        // "Token"; hook entries with an empty name or value are dropped.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value) && !headerNames.contains(name)) {
          builder.addHeader(name, value);
        }
      }
      request = builder.build();
    }
    return mRawCallFactory.get(request);
  }

  @NonNull
  private static Set<String> convertHeaderNameSet(@NonNull List<Header> headers) {
    // Duplicate header names collapse into one set entry, which is all the contains check needs.
    final Set<String> names = new HashSet<>();
    for (Header header : headers) {
      names.add(header.getName());
    }
    return names;
  }
}
