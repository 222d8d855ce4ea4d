/*
 * Callback that receives a page view's status together with a code and message.
 */
package com.meituan.android.mrn.component.pageview;

public interface IMRNPageViewCallback {
  void onStatusChanged(MRNPageViewStatus status, int code, String msg);
}
