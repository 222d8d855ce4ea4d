package com.sankuai.saas.foundation.pdascancode.pda;

public interface OnScanBarcodeReceiver {
    /**
     * 扫码结果回调
     *
     * @param result     扫码结果
     * @param codeType   码制
     * @param sdkCodeTypeStr sdk码制字符串
     */
    void onScanSuccess(String result, int codeType, String sdkCodeTypeStr);

    /**
     * 扫码结果回调，失败或超时
     */
    void onScanFailed();
}
