package com.sankuai.meituan.retrofit2;

/**
 * Gets read sizes and close events from a wrapped stream.
 */
interface InputStreamObserver {
    /**
     * @param length bytes read, -1 for read error
     */
    void onRead(int length);

    void onClose();
}
