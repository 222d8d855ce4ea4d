/*
 * Base result holding a success flag plus an error code and message, which subclasses read
 * directly.
 */
package com.sankuai.data.response;

/**
 * 基础返回，代表成功或失败
 *
 */
public class Response {
  protected int errCode;
  protected String errMsg;
  /**
   * Starts false, so a new instance reads as failed until setSuccess is called.
   */
  protected boolean isSuccess;

  public void setError(int errorCode, String errorMsg) {
    this.isSuccess = false;
    this.errCode = errorCode;
    this.errMsg = errorMsg;
  }

  public int getErrCode() {
    return errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public boolean isSuccess() {
    return isSuccess;
  }

  /**
   * Leaves any earlier errCode and errMsg in place.
   */
  public void setSuccess() {
    isSuccess = true;
  }

  @Override
  public String toString() {
    return "Response{" +
        "isSuccess=" + isSuccess +
        ", errCode=" + errCode +
        ", errMsg='" + errMsg + '\'' +
        '}';
  }
}
