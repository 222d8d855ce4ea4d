// Stand-in for the WeCom SDK's mini-program share message.
package com.tencent.wework.api.model;

public class WWMediaMiniProgram extends BaseMessage {

    public String appPkg;

    public String appName;

    public String appId;

    public String agentId;

    public String schema;

    public String username;

    public String path;

    public String title;

    public byte[] hdImageData;
}
