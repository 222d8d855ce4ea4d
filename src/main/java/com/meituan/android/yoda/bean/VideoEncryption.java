package com.meituan.android.yoda.bean;

/**
 * How the face check's video is to be sealed, as the prompt's "videoEncryption" gives it: the key,
 * the iv, the extra data and the kind of seal.
 */
public class VideoEncryption {
    public byte[] key;
    public byte[] iv;
    public byte[] extra;
    public int type;
}
