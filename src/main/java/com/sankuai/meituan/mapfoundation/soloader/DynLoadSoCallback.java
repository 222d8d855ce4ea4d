/*
 * Single-method callback that receives a success flag and a message string.
 */
package com.sankuai.meituan.mapfoundation.soloader;

public interface DynLoadSoCallback {
    void onResult(boolean isLoadOk,String msg);
}
