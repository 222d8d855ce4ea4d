/*
 * Carries a driver's puid and integer status on top of the success and error fields inherited from
 * Response.
 */
package com.sankuai.data.response;

/**
 * 使用状态格式
 *
 */
public class DriverStatusResponse extends Response {
  private String puid;
  private int status;

  public String getPuid() {
    return puid;
  }

  public int getStatus() {
    return status;
  }

  public void setPuid(String puid) {
    this.puid = puid;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  @Override
  public String toString() {
    // Includes the inherited isSuccess, errCode and errMsg, which are readable here because
    // Response declares them protected.
    return "DriverStatusResponse{" +
        "puid='" + puid + '\'' +
        ", status=" + status +
        ", isSuccess=" + isSuccess +
        ", errCode=" + errCode +
        ", errMsg='" + errMsg + '\'' +
        '}';
  }
}
