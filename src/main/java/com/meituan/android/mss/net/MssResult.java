/*
 * Wraps a Retrofit Response with no processing.
 */
package com.meituan.android.mss.net;

import com.sankuai.meituan.retrofit2.Response;

public class MssResult {

  public Response response;

  public MssResult(Response response) {
    this.response = response;
  }

}
