package com.dianping.sdk.pike.auth;

/**
 * The result of the connection's authentication, told to a client's event receiver.
 */
public class AuthInfoModel {
    public boolean success;
    public String message;
}
