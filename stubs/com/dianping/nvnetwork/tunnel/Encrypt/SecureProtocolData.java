// Stand-in for the long-connection network SDK's secure protocol data: one frame's header, plain part and body.
package com.dianping.nvnetwork.tunnel.Encrypt;

public class SecureProtocolData {
    public int version;
    public int deviceType;
    public int flag;
    public boolean isSecure;
    public int encryptFlag;
    public int macFlag;
    /**
     * The request's encoded head, sent before the body (after its length, a short) where set.
     */
    public byte[] securePayload;
    /**
     * The plain part (JSON: "i" the id, "z" the zip type) and its length.
     */
    public String payload;
    public int noSecureLength;
    public String id;
    public int zip = -1;
    /**
     * The body to send, and the body as read.
     */
    public byte[] source;
    public byte[] array;
}
