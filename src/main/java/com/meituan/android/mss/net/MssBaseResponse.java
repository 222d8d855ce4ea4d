/*
 * Base callback that turns each Retrofit outcome into exactly one onError or onSuccess call. Both
 * Retrofit hooks are final, so subclasses only decide what to do with the result. In onError
 * exactly one of the two exceptions is non-null.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.ServiceException;
import com.meituan.android.mss.utils.FileUtils;
import com.meituan.android.mss.utils.MssLog;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.io.ByteArrayOutputStream;

/**
 * 调用retrofit接口时的公用回调包装类: 200/204/205/206 交给 onSuccess, 其余读取 errorBody() 后交给 onError.
 */
public abstract class MssBaseResponse<T> implements Callback<T> {

  private static final int HTTP_OK = 200;
  private static final int HTTP_PARTIAL_CONTENT = 206;
  private static final int HTTP_NO_CONTENT = 204;
  private static final int HTTP_RESET_CONTENT = 205;


  @Override
  public final void onFailure(Call<T> call, Throwable t) {
    MssLog.logError("request fail", t);
    // A transport failure has no HTTP status, so code 0 is used.
    ClientException ce = new ClientException(0, t);
    onError(ce, null);
  }


  @Override
  public final void onResponse(Call<T> call, Response<T> response) {
    if (response.code() == HTTP_OK 
        || response.code() == HTTP_NO_CONTENT
        || response.code() == HTTP_RESET_CONTENT 
        || response.code() == HTTP_PARTIAL_CONTENT) {
      onSuccess(response);
    } else {
      // Reads the whole error body into memory, leaving an empty array when there is no body.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if (response.errorBody() != null) {
        FileUtils.copy(response.errorBody().source(), baos);
      }
      ServiceException se = new ServiceException(response.code(), baos.toByteArray());
      // A non-success status is a server error and is reported with the status code.
      onError(null, se);
    }
  }


  public abstract void onError(ClientException clientException, ServiceException serverException);

  public abstract void onSuccess(Response<T> response);

}
