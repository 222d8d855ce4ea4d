package com.meituan.android.mss;

/**
 * Temporary (STS) credentials: access key, secret key and the security token sent with them.
 */
public class MssSTSModel {

    public String ak;

    public String sk;

    public String token;

    public MssSTSModel(String ak, String sk, String token) {
        this.ak = ak;
        this.sk = sk;
        this.token = token;
    }

    /**
     * The secret key is left out so it never reaches the log.
     */
    @Override
    public String toString() {
        return "MssSTSModel{ak='" + ak + "', token='" + token + "'}";
    }
}
