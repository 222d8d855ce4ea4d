package com.dianping.networklog.protocol;

/**
 * JNI bindings into the "logan" library's per-type stores: each call names the log type whose own
 * store it acts on. Like CLoganProtocol, calling any method before that library is loaded throws
 * UnsatisfiedLinkError, so every caller catches it.
 */
public class CLoganProtocolNew {

    public native int cInit(String cacheDir, String fileDir, int keepFile, String uploadKey, int env, int type);

    public native int cOpen(String date, int type);

    public native int cWrite(int logType, String tag, long id, long timestamp, String level, long tid, int age, String content, int[] outlen, long maxFlushCacheSize);

    public native long cCurrentLength(int type);

    public native void cSetMaxFileLen(long maxLen, int type);

    public native void cFlush(int type);

}
