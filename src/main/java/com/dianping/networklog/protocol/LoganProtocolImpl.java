/*
 * Drives two native writers, a shared one and a per-type one, choosing the per-type writer for any
 * log type ConstantConfig enables. Loading the "logan" library sets loaded; init then sets
 * initialized and calls openLogan, which sets opened, and most methods return early or give a
 * fallback until their required stage is reached. Native link failures are caught and turned into
 * negative status codes, which reportStatus passes to the listener while deduplicating write
 * errors. The listener must be set before init for init and open failures to be reported.
 */
package com.dianping.networklog.protocol;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.ConstantConfig;
import com.dianping.networklog.Logan;
import com.dianping.networklog.OnLoganProtocolStatus;
import com.dianping.networklog.config.LoganTypeConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoganProtocolImpl implements ILoganProtocol {

    public static LoganProtocolImpl getInstance() {
        return InstanceHolder.instance;
    }

    @VisibleForTesting
    public static boolean loaded;

    public static boolean isLoaded() {
        return loaded;
    }

    static {
        // Catching Throwable keeps a missing or broken library from failing class initialization;
        // loaded stays false and init reports -5020 instead.
        try {
            System.loadLibrary("logan");
            loaded = true;
        } catch (Throwable t) {
            t.printStackTrace();
            loaded = false;
        }
    }

    @VisibleForTesting
    public OnLoganProtocolStatus statusListener;

    /**
     * Holds write error codes already sent to the listener so each is sent once; -4060 never
     * enters it.
     */
    @VisibleForTesting
    public Set<Integer> reportedErrorCodes = Collections.synchronizedSet(new HashSet<>());

    @VisibleForTesting
    public CLoganProtocol clogan;

    @VisibleForTesting
    public CLoganProtocolNew newProtocol;

    @VisibleForTesting
    public boolean initialized;

    @VisibleForTesting
    public boolean opened;

    public LoganProtocolImpl() {
        clogan = new CLoganProtocol();
        newProtocol = new CLoganProtocolNew();
    }

    @Override
    public long getCurrentLength(int logSource) {
        // -5 means the writer is not open yet or the native call is missing.
        if (!opened) return -5L;
        try {
            if (ConstantConfig.isTypeEnabled(logSource)) {
                return newProtocol.cCurrentLength(logSource);
            } else {
                return clogan.cCurrentLength();
            }
        } catch (UnsatisfiedLinkError e) {
            return -5L;
        }
    }

    @Override
    public void openFile(int logSource, String date) {
        if (!initialized) return;
        try {
            if (ConstantConfig.isTypeEnabled(logSource)) {
                newProtocol.cOpen(date, logSource);
            } else {
                int status = clogan.cOpen(date);
                reportStatus("clogan_open", status);
            }
            // Set even when the shared open returns a negative status; only a link error leaves it
            // unchanged.
            opened = true;
        } catch (UnsatisfiedLinkError e) {
            reportStatus("clogan_open", -2070);
        }
    }

    @Override
    public void setStatusListener(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    @Override
    public void openLogan(String date) {
        if (!initialized) return;
        try {
            // The shared writer is opened first, then one per-type writer for each configured type
            // when separate type spaces are on; a link error in any of these skips setting opened.
            int status = clogan.cOpen(date);
            if (ConstantConfig.isSeparateTypeSpaceClogan()) {
                for (LoganTypeConfig typeConfig : ConstantConfig.getTypeLimits().values()) {
                    int type = typeConfig.getType();
                    newProtocol.cOpen(date, type);
                }
            }
            opened = true;
            // Only the shared writer's open status is reported.
            reportStatus("clogan_open", status);
        } catch (UnsatisfiedLinkError e) {
            reportStatus("clogan_open", -2070);
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (!initialized) return;
        try {
            clogan.cSetDebug(isDebug);
        } catch (UnsatisfiedLinkError e) {
            // do nothing
        }
    }

    @Override
    public int write(int logType, String tag, long id, long timestamp, String level, long tid, int age, String content, long maxFlushCacheSize) {
        // Before any open, writes are dropped and report nothing.
        if (!opened) return 0;
        try {
            int[] outLen = {0};
            int write;
            // Type 1 always goes through the shared writer's flushing write with the tag prefixed,
            // even if that type is also enabled for its own space.
            if (logType == 1) {
                write = clogan.cWriteFlush(age, "Use New Impl " + tag, id, timestamp, level, tid, logType, content, outLen, maxFlushCacheSize);
            } else if (ConstantConfig.isTypeEnabled(logType)) {
                write = newProtocol.cWrite(logType, tag, id, timestamp, level, tid, age, content, outLen, maxFlushCacheSize);
            } else {
                write = clogan.cWrite(age, tag, id, timestamp, level, tid, logType, content, outLen, maxFlushCacheSize);
            }
            reportWriteResult(write, logType, id, timestamp, level, tid, age, maxFlushCacheSize);
            // The caller gets the value the native call placed in outLen, not the status code, so
            // failures surface only through the listener.
            return outLen[0];
        } catch (UnsatisfiedLinkError e) {
            reportStatus("clogan_write", -4060);
            return 0;
        }
    }

    @Override
    public String getUploadKey() {
        // Requires only a loaded library, not init; the native result is returned as is.
        if (!loaded) return "";
        String key = "";
        try {
            key = clogan.cGetUplaodKey();
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
            reportStatus("logan_getUploadKey", -6020);
        }
        return key;
    }

    @Override
    public void setMaxFileLength(int type, long maxLen) {
        if (!opened) return;
        try {
            if (ConstantConfig.isTypeEnabled(type)) {
                newProtocol.cSetMaxFileLen(maxLen, type);
            } else {
                clogan.cSetMaxFileLen(maxLen);
            }
        } catch (UnsatisfiedLinkError err) {
            // do nothing
        }
    }

    @Override
    public void flush() {
        if (!opened) return;
        try {
            // Per-type writers are flushed before the shared one.
            if (ConstantConfig.isSeparateTypeSpaceClogan()) {
                for (LoganTypeConfig typeConfig : ConstantConfig.getTypeLimits().values()) {
                    int type = typeConfig.getType();
                    newProtocol.cFlush(type);
                }
            }
            clogan.cFlush();
        } catch (UnsatisfiedLinkError err) {
            // do nothing
        }
    }

    @Override
    public void init(String cacheDir, String fileDir, int keepFile, String uploadKey, String path) {
        if (!loaded) {
            reportStatus("logan_loadso", -5020);
            return;
        }
        if (initialized) {
            // already initialized
            return;
        }
        try {
            // The shared writer gets a "common" subdirectory of both given directories, while
            // per-type writers receive the base directories plus their type.
            int init = clogan.cInit(cacheDir + File.separator + "common", fileDir + File.separator + "common", keepFile, uploadKey, 0);
            if (ConstantConfig.isSeparateTypeSpaceClogan()) {
                for (LoganTypeConfig typeConfig : ConstantConfig.getTypeLimits().values()) {
                    int type = typeConfig.getType();
                    newProtocol.cInit(cacheDir, fileDir, keepFile, uploadKey, 0, type);
                }
            }
            // Must precede openLogan, which returns at once while initialized is false; the init
            // status is reported after the open attempt.
            initialized = true;
            openLogan(path);
            reportStatus("clogan_init", init);
        } catch (UnsatisfiedLinkError err) {
            reportStatus("clogan_init", -1060);
        }
    }

    private static class InstanceHolder {
        static final LoganProtocolImpl instance = new LoganProtocolImpl();
    }

    @VisibleForTesting
    public void reportWriteResult(int statusCode, int logSource, long id, long timestamp, String level, long tid, int logType, long maxFlushCacheSize) {
        // Only statusCode is read here; -4010 reaches the listener only in debug mode, and even
        // then just once per code.
        if (statusCode == -4010) {
            // Don't report this status when debug logging is not enabled.
            if (!Logan.getDebug()) {
                return;
            }
        }
        reportStatus("clogan_write", statusCode);
    }

    @VisibleForTesting
    public void reportStatus(String methodName, int status) {
        // Zero and positive statuses count as success and are never reported.
        if (status >= 0) {
            return;
        }
        // Of the names this class passes in, only "clogan_write" passes this test, so
        // deduplication applies to write failures alone.
        if ("clogan_write".endsWith(methodName)) {
            if (status == -4060) {
                // Link errors during write are reported every time.
            } else {
                if (reportedErrorCodes.contains(status)) {
                    return;
                }
                // Each other write error code is reported only once.
                reportedErrorCodes.add(status);
            }
        }
        if (statusListener != null) {
            statusListener.onProtocolStatus(methodName, status);
        }
    }
}
