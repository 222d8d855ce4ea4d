/*
 * Defines the bit flag values for requested and detected code types, along with the route
 * parameter key that carries them. With RetentionPolicy.SOURCE the annotation only guides lint
 * checks and is not kept at runtime.
 */
package com.sankuai.saas.foundation.scancode.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({
        CodeType.UNKNOWN,
        CodeType.PRODUCT_CODE,
        CodeType.INDUSTRIAL_CODE,
        CodeType.BAR_CODE,
        CodeType.QR_CODE,
        CodeType.ALL_CODE
})
public @interface CodeType {

    String KEY_CODE_TYPE = "Key_CodeType";

    // UNKNOWN has no bits set, so it fails every mask test; from the shifts below, BAR_CODE is 3
    // and ALL_CODE is 7.
    int UNKNOWN = 0x0;
    /**
     * 商品码
     */
    int PRODUCT_CODE = 1;
    /**
     * 工业码
     */
    int INDUSTRIAL_CODE = 1 << 1;
    /**
     * 条码-> 商品码+工业码
     */
    int BAR_CODE = INDUSTRIAL_CODE | PRODUCT_CODE;
    /**
     * 二维码
     */
    int QR_CODE = 1 << 2;
    /**
     * 全部
     */
    int ALL_CODE = BAR_CODE | QR_CODE;

}
