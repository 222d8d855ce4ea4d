package com.meituan.android.risk.mapi.bean;

/**
 * The signed-in user as the risk parameters carry it: the account id and its token.
 */
public class User {

    public String userId;

    public String token;
}
