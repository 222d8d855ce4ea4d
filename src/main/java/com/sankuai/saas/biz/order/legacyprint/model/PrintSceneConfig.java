/*
 * Per-print options: the scene the receipt is for, enlarged fonts, privacy-goods handling with its
 * tip text, and whether to print an order barcode.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PrintSceneConfig implements Serializable {
    public SceneType sceneType;
    public boolean enlargeFont;
    public boolean isPrivacyGoods;
    // 是否打印订单条形码
    public boolean printOrderBarcode;
    public String privacyGoodsTips;

    /**
     * 大字体
     *
     * @return 是否为大字体
     */
    public boolean isBigFont() {
        return enlargeFont;
    }
}
