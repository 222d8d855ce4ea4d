/*
 * Declares the JNI entry points of the shared log writer; their bodies come from the native
 * "logan" library, so each call throws UnsatisfiedLinkError when that library is absent.
 */
package com.dianping.networklog.protocol;

public class CLoganProtocol {

    public native int cInit(String cacheDir, String fileDir, int keepFile, String uploadKey, int env);

    public native int cOpen(String date);

    /**
     * outlen is a one-element array, and the caller returns its first element after this call.
     */
    public native int cWrite(int age, String tag, long id, long timestamp, String level, long tid, int logType, String content, int[] outlen, long maxFlushCacheSize);

    public native int cWriteFlush(int age, String tag, long id, long timestamp, String level, long tid, int logType, String content, int[] outlen, long maxFlushCacheSize);

    public native String cGetUplaodKey();

    public native long cCurrentLength();

    public native void cSetMaxFileLen(long maxLen);

    public native void cSetDebug(boolean isDebug);

    public native void cFlush();

    public native int cFlushCache(String date, String path);

}
