/*
 * Mutable holder for one decode outcome: frame size, decoded text, format, rotation, decoder name
 * and multi-code results; EBarDecodeManager overwrites decoderName before forwarding it.
 */
package com.sankuai.saas.foundation.ebar.decode;

import androidx.annotation.Keep;

import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.util.List;

@Keep
public class CallBackResult {
    public int height;

    public int width;

    public String result;

    public int format;

    /**
     * 是否多码扫码结果
     */
    public boolean isMulticodeScan;

    public int rotation;

    public String decoderName; //解码的类型

    public List<EBarcodeResult> multiCodeResult;
}
