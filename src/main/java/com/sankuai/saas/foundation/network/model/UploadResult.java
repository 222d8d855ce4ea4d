/*
 * Mutable holder for upload progress: file size, bytes transferred so far and an optional response
 * body.
 */
package com.sankuai.saas.foundation.network.model;

import androidx.annotation.Nullable;

public class UploadResult {

    public long fileSize;

    public long transferred;

    @Nullable
    public ResponseBody responseBody;
}
