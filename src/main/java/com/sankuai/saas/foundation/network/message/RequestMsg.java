/*
 * Mutable holder for the URL of a network request.
 */
package com.sankuai.saas.foundation.network.message;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

/** 网络请求数据模型 */
@WorkerThread
@Keep
public class RequestMsg {

  public String url;
}
