/*
 * Response envelope that Gson fills from server JSON, where a code of 0 means success. It also
 * exposes the payload and error details through the Response interface.
 */
package com.sankuai.saas.foundation.network.internal;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.sankuai.reco.android.network.Response;

import java.io.Serializable;

/**
 * 接口返回结果定义，code 为 0 表示成功
 */
@Keep
public class ApiResult<E> implements Serializable, Response {

  public int code;
  /**
   * Gson reads the text from either a "msg" or a "message" JSON key.
   */
  @SerializedName(value = "msg", alternate = "message")
  public String msg;

  private E data;

  /**
   * Builds a raw, untyped result with code 0, so isSuccessful() returns true for the wrapped
   * object.
   */
  public static <E> ApiResult mock(E object) {
    ApiResult fakeResult = new ApiResult();
    fakeResult.data = object;
    fakeResult.code = 0;
    fakeResult.msg = "success";
    return fakeResult;
  }

  @Override
  public E getData() {
    return data;
  }

  @Override
  public int getErrorCode() {
    return code;
  }

  @Nullable
  @Override
  public String getErrorMessage() {
    return msg;
  }

  @Override
  public boolean isSuccessful() {
    return code == 0;
  }
}
