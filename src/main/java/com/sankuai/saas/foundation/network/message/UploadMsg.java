/*
 * Mutable holder for an upload's target URL and the file to send.
 */
package com.sankuai.saas.foundation.network.message;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import java.io.File;

@WorkerThread
@Keep
public class UploadMsg {


  public String url;
  public File file;
}
