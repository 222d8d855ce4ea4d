/*
 * Print settings passed around as a Serializable object. @Keep protects its public fields from
 * shrinking or renaming.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Config implements Serializable {
    public boolean enlargeFont;
    public boolean enlargeItemFont;
    public boolean printOrderBarcode;
    public boolean needsUpdateReceiptAfterReplacing;
    public SceneType sceneType;

    /**
     * Only enlargeFont is read here; enlargeItemFont does not affect the result.
     */
    public boolean isBigFont() {
        return enlargeFont;
    }
}
