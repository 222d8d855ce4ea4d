/*
 * Forwards every logging call to a native-backed protocol once one exists, and answers with fixed
 * fallbacks before that. The shared instance starts with no delegate; init asks ProtocolFactory
 * for one, hands it the listener stored by setStatusListener, initializes it and applies Logan's
 * debug flag. Until a delegate is set, calls return -4, an empty key or 0, or do nothing. write
 * also copies each entry to NVLinker's Quakerbird writer when that is present, whether or not a
 * delegate exists.
 */
package com.dianping.networklog.protocol;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.dianping.networklog.OnLoganProtocolStatus;

import dianping.com.nvlinker.NVLinker;

public class DelegatingLoganProtocol implements ILoganProtocol {

    public static DelegatingLoganProtocol getInstance() {
        return InstanceHolder.instance;
    }

    @VisibleForTesting
    public ILoganProtocol delegate;

    @VisibleForTesting
    public boolean initialized;

    @VisibleForTesting
    public DelegatingLoganProtocol() {
        initialized = false;
    }

    @Override
    public long getCurrentLength(int logSource) {
        if (delegate != null) {
            return delegate.getCurrentLength(logSource);
        } else {
            return -4;
        }
    }

    @Override
    public void openFile(int logSource, String date) {
        if (delegate != null) {
            delegate.openFile(logSource, date);
        }
    }

    /**
     * Copied into the delegate only during init, so it must be set before init to take effect.
     */
    private OnLoganProtocolStatus statusListener;

    @Override
    public void setStatusListener(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    @Override
    public void openLogan(String date) {
        if (delegate != null) {
            delegate.openLogan(date);
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (delegate != null) {
            delegate.setDebug(isDebug);
        }
    }

    @Override
    public int write(int logType, String tag, long id, long timestamp, String level, long tid, int age, String content, long maxFlushCacheSize) {
        if (NVLinker.getQuakerbird() != null) {
            if (content == null) {
                // A null content would make split throw, while an empty string splits into a
                // single empty element. The replaced value also goes on to the delegate.
                content = "";
            }
            // age becomes a flag that is true only when it equals 1, and content is split on each
            // '&' into separate parts.
            NVLinker.getQuakerbird().writeLog(
                    tag,
                    age == 1,
                    tid,
                    level,
                    id,
                    timestamp,
                    logType,
                    content.split("&")
            );
        }
        if (delegate != null) {
            return delegate.write(logType, tag, id, timestamp, level, tid, age, content, maxFlushCacheSize);
        } else {
            return 0;
        }
    }

    @Override
    public String getUploadKey() {
        if (delegate != null) {
            return delegate.getUploadKey();
        } else {
            return "";
        }
    }

    @Override
    public void setMaxFileLength(int type, long maxLen) {
        if (delegate != null) {
            delegate.setMaxFileLength(type, maxLen);
        }
    }

    @Override
    public void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }

    @Override
    public void init(String cacheDir, String fileDir, int keepFile, String uploadKey, String path) {
        // Only a successful init sets this, so after a missing library a later init asks the
        // factory again.
        if (initialized) {
            return;
        }
        ILoganProtocol protocol = new ProtocolFactory().create();
        if (protocol != null) {
            protocol.setStatusListener(statusListener);
            protocol.init(cacheDir, fileDir, keepFile, uploadKey, path);
            initialized = true;
        }
        // Assigned even when null, which keeps every forwarding method on its fallback branch.
        delegate = protocol;
        // Runs after delegate is set, because setDebug forwards only to a non-null delegate.
        setDebug(Logan.getDebug());
    }

    private static class InstanceHolder {
        static final DelegatingLoganProtocol instance = new DelegatingLoganProtocol();
    }

    /**
     * Returns the native protocol if its library was loaded, otherwise null.
     */
    @VisibleForTesting
    public static class ProtocolFactory {
        public ILoganProtocol create() {
            if (LoganProtocolImpl.isLoaded()) {
                return LoganProtocolImpl.getInstance();
            }
            return null;
        }
    }
}
