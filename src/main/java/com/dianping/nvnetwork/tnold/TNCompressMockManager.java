/*
 * Process-wide switchboard for simulating compression failures: each check method throws its own
 * gzip or HPack exception only when the master switch and that method's own switch are both on, so
 * a codec path that calls the check can be made to fail on demand. The two notify methods pass
 * outgoing and incoming packets to one optional listener. The private constructor starts every
 * switch off, and the nested holder class builds the single instance on the first getInstance
 * call, with class initialization keeping that creation thread-safe.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tnold.zip.gzip.GzipDecodingException;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackDecodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

/**
 * 压缩/解压错误模拟管理器
 * 用于模拟各种压缩解压异常场景
 */
public class TNCompressMockManager {

    /**
     * Every check needs this true as well as its own flag, so clearing it turns off all four mocks
     * at once while leaving the individual flags as they were.
     */
    private volatile boolean mockEnabled;           // Mock总开关

    private volatile boolean hpackCompressMock;     // HPack压缩Mock

    private volatile boolean hpackDecompressMock;   // HPack解压Mock

    private volatile boolean gzipEncodeMock;        // GZip压缩Mock

    private volatile boolean gzipDecodeMock;        // GZip解压Mock

    /**
     * One listener at most; setting a new one replaces the old, and null means the notify methods
     * do nothing.
     */
    private ICompressMockCallBack callBack;         // 回调接口

    /**
     * 重置所有Mock开关为false
     */
    private void resetMocks() {
        // Called only from the constructor, so a fresh instance never throws from any check until
        // the switches are set.
        mockEnabled = false;
        hpackCompressMock     = false;
        hpackDecompressMock   = false;
        gzipEncodeMock        = false;
        gzipDecodeMock        = false;
    }

    /**
     * GZip解压检查，模拟解压异常
     * @throws GzipDecodingException 如果Mock开关开启
     */
    public void checkGzipDecode() throws GzipDecodingException {
        // Both flags are needed: for example, mockEnabled true with gzipDecodeMock false returns
        // normally. The same rule applies to the other three checks.
        if (mockEnabled && gzipDecodeMock) {
            throw new GzipDecodingException("mock gzip decode exception");
        }
    }

    /**
     * GZip压缩检查，模拟压缩异常
     * @throws GzipEncodingException 如果Mock开关开启
     */
    public void checkGzipEncode() throws GzipEncodingException {
        if (mockEnabled && gzipEncodeMock) {
            throw new GzipEncodingException("mock gzip encode exception");
        }
    }

    /**
     * HPack解压检查，模拟解压异常
     * @throws HpackDecodingException 如果Mock开关开启
     */
    public void checkHpackDecompress() throws HpackDecodingException {
        if (mockEnabled && hpackDecompressMock) {
            throw new HpackDecodingException("mock hpack decompress exception");
        }
    }

    /**
     * HPack压缩检查，模拟压缩异常
     * @throws HpackEncodingException 如果Mock开关开启
     */
    public void checkHpackCompress() throws HpackEncodingException {
        if (mockEnabled && hpackCompressMock) {
            throw new HpackEncodingException("mock hpack compress exception");
        }
    }

    /**
     * 通知发送数据回调
     * @param data 待发送的数据包
     */
    public void notifySendData(SecureProtocolData data) {
        // The field is read once into a local, so the null test and the call use the same
        // reference even if setCallBack runs on another thread in between.
        ICompressMockCallBack callBack = this.callBack;
        if (callBack != null) {
            callBack.onSendData(data);
        }
    }

    /**
     * 通知接收数据回调
     * @param data 接收到的数据包
     */
    public void notifyReceiveData(SecureProtocolData data) {
        ICompressMockCallBack callBack = this.callBack;
        if (callBack != null) {
            callBack.onReceiveData(data);
        }
    }

    // 私有化构造函数
    private TNCompressMockManager() {
        resetMocks();
    }

    /**
     * The holder class is not initialized until getInstance first touches it, which gives a lazily
     * created instance without explicit locking.
     */
    private static class CompressMockHolder {
        private static final TNCompressMockManager instance = new TNCompressMockManager();
    }

    public static TNCompressMockManager getInstance() {
        return CompressMockHolder.instance;
    }

    // Getter/Setter 方法
    public boolean isMockEnabled() {
        return mockEnabled;
    }

    public boolean isGzipEncodeMock() {
        return gzipEncodeMock;
    }

    public boolean isGzipDecodeMock() {
        return gzipDecodeMock;
    }

    public boolean isHpackCompressMock() {
        return hpackCompressMock;
    }

    public boolean isHpackDecompressMock() {
        return hpackDecompressMock;
    }

    /**
     * Turning this off keeps the four specific flags, so turning it back on restores the same set
     * of mocks.
     */
    public void setMockEnabled(boolean mockEnabled) {
        this.mockEnabled = mockEnabled;
    }

    public void setCallBack(ICompressMockCallBack callBack) {
        this.callBack = callBack;
    }

    public void setGzipEncodeMock(boolean gzipEncodeMock) {
        this.gzipEncodeMock = gzipEncodeMock;
    }

    public void setGzipDecodeMock(boolean gzipDecodeMock) {
        this.gzipDecodeMock = gzipDecodeMock;
    }

    public void setHpackCompressMock(boolean hpackCompressMock) {
        this.hpackCompressMock = hpackCompressMock;
    }

    public void setHpackDecompressMock(boolean hpackDecompressMock) {
        this.hpackDecompressMock = hpackDecompressMock;
    }

    /**
     * 压缩Mock回调接口
     */
    public interface ICompressMockCallBack {
        /**
         * 发送数据回调
         * @param data 发送的数据包
         */
        void onSendData(SecureProtocolData data);

        /**
         * 接收数据回调
         * @param data 接收的数据包
         */
        void onReceiveData(SecureProtocolData data);
    }
}
