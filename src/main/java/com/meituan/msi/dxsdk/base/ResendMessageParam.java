/*
 * Request body for dxsdk resendMessage, naming the message by uuid plus its sessionType, both of
 * them required.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class ResendMessageParam {
  @MsiParamChecker(required = true)
  public String uuid;
  @MsiParamChecker(required = true)
  public String sessionType;
}
