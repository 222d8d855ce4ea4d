/*
 * Progress callback that ignores every update.
 */
package com.meituan.android.mss.net;

import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

public class MssUploadFileTransferCallbacks implements RequestBodyBuilder.FileTransferCallbacks {
    @Override
    public void onProgressUpdate(long progress, long total) {

    }
}
