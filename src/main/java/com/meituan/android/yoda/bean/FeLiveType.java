package com.meituan.android.yoda.bean;

/**
 * The liveness check the prompt's "feLiveType" asks the face preview for.
 */
public class FeLiveType {
    public final String type;

    public FeLiveType(String type) {
        this.type = type;
    }
}
