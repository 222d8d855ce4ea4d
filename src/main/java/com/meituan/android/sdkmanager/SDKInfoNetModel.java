/*
 * Holds a response as plain fields: a top-level code and message, plus nested Data and Error
 * objects.
 */
package com.meituan.android.sdkmanager;

public class SDKInfoNetModel {

    public int code;

    public String message;

    public Data data;

    public Error error;

    public static class Data{

        int code;

        String message;
    }

    public static class Error{

        int code;

        String message;
    }
}
