/*
 * Shared integer codes for the image loaders: a default type value, a set of numeric error codes
 * and one string key. In the shown code, LocalImageLoader uses ERROR_CODE_10001 as the error
 * attached to every waiting request when loading returns no content at all.
 */
package com.dianping.imagemanager.image.loader;

public class LoaderConstants {

    public static final int DEFAULT_TYPE = 1;
    public static final int ERROR_CODE_10001 = 10001;
    public static final int ERROR_CODE_10002 = 10002;
    public static final int ERROR_CODE_10003 = 10003;
    public static final int ERROR_CODE_10004 = 10004;
    public static final int ERROR_CODE_10005 = 10005;
    public static final int ERROR_CODE_10006 = 10006;
    public static final int ERROR_CODE_10007 = 10007;

    public static final int ERROR_CODE_10008 = 10008;
    /**
     * The only negative code. It sits between the 10008 and 10009 codes rather than in a range of
     * its own.
     */
    public static final int ERROR_CODE_NEGATIVE_75000 = -75000;
    public static final int ERROR_CODE_10009 = 10009;
    public static final int ERROR_CODE_10010 = 10010;
    public static final int ERROR_CODE_10011 = 10011;
    public static final int ERROR_CODE_10012 = 10012;
    public static final int ERROR_CODE_10013 = 10013;
    public static final int ERROR_CODE_10014 = 10014;

    public static final int ERROR_CODE_20000 = 20000;

    public static final int ERROR_CODE_30000 = 30000;

    public static final int ERROR_CODE_40000 = 40000;

    public static final int ERROR_CODE_70000 = 70000;
    public static final String DOWNLOAD_PHOTO_ERROR = "downloadphotoerror";
}
