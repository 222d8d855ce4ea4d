/*
 * Receives the raw bytes that arrive on one named secondary-screen data channel.
 */
package com.landicorp.android.eptapi.dualscreen;

/**
 * 接收副屏通道上按名称发来的数据
 */
public interface DataListener {

    void onReceive(byte[] data);
}
