// Stand-in for the object-storage (MSS) upload SDK, a report server: there is no storage server here, so every upload fails and the file stays where it is.
package com.meituan.shadowsong.mss;

import java.io.File;

public final class UploadManager {

    private static final UploadManager INSTANCE = new UploadManager();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void upload(File file, MssCompletedCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
