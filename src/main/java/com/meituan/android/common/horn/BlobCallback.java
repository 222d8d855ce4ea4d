package com.meituan.android.common.horn;

/**
 * A callback for a binary config: its content is the file's download address, and a config
 * unchanged since the last fetch is handed over as the local file's path.
 */
public interface BlobCallback extends HornCallback {
}
