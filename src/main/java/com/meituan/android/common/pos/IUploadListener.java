/*
 * Single callback signalling that an upload completed, carrying no result data.
 */
package com.meituan.android.common.pos;

public interface IUploadListener {
    void onUploadComplete();
}
