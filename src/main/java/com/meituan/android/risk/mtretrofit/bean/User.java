package com.meituan.android.risk.mtretrofit.bean;

/**
 * The signed-in account as read from the passport SDK; either field may be null.
 */
public class User {
    public String userId;

    public String token;
}
