/*
 * Contract implemented by both the forwarding wrapper and the native-backed writer; in the
 * native-backed one, logSource, type and logType pick between a per-type writer and the shared
 * one.
 */
package com.dianping.networklog.protocol;

import com.dianping.networklog.OnLoganProtocolStatus;

public interface ILoganProtocol {
    long getCurrentLength(int logSource);

    void openFile(int logSource, String date);

    void setStatusListener(OnLoganProtocolStatus listener);

    void openLogan(String date);

    void setDebug(boolean isDebug);

    int write(int logType, String tag, long id, long timestamp, String level, long tid, int age, String content, long maxFlushCacheSize);

    String getUploadKey();

    void setMaxFileLength(int type, long maxLen);

    void flush();

    void init(String cacheDir, String fileDir, int keepFile, String uploadKey, String path);
}
