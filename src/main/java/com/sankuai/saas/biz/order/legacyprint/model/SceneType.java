/*
 * Scene of a print job as a numeric key with its text value; the constants list the keys for
 * picking, customer, merchant and cancel receipts.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SceneType implements Serializable {
    public static final int SCENE_TYPE_PICK = 1;
    public static final int SCENE_TYPE_CUSTOMER = 20;
    public static final int SCENE_TYPE_MERCHANT = 30;
    public static final int SCENE_TYPE_CANCEL = 40;
    /**
     * Compared against the SCENE_TYPE_ constants; an unlisted key matches none of them.
     */
    public int key;
    public String value;
}
