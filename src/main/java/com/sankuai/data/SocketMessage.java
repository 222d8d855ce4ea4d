package com.sankuai.data;

/**
 * One message on the print app's long connection: the action ({@link SocketActionEnum#getAction()}),
 * its content, the uuid that a reply is matched by, and the sender's SDK version.
 */
public class SocketMessage {
  private int action;
  private String content;
  private String uuid;
  private String sdkVersion;

  public int getAction() {
    return action;
  }

  public void setAction(int action) {
    this.action = action;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }
}
