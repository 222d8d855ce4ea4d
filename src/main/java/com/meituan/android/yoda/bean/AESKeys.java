package com.meituan.android.yoda.bean;

/**
 * The keys the server gives for an upload: dk, the data key (Base64) that encrypts it, and edk,
 * that key encrypted for the server, which goes along with the data.
 */
public class AESKeys {
    private String edk;
    private String dk;

    public String getEdk() {
        return edk;
    }

    public String getDk() {
        return dk;
    }
}
