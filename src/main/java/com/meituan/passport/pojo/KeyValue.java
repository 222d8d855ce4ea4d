package com.meituan.passport.pojo;

/**
 * A row of a sign-in choice list: the key a tap reports, and the sign-in way it shows.
 */
public class KeyValue {
    public String key;
    public OAuthItem value;

    public KeyValue(String key, OAuthItem value) {
        this.key = key;
        this.value = value;
    }
}
