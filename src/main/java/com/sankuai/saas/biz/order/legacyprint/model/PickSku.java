/*
 * One booth's name with the goods lines picked from it; Goods.skus holds a list of these.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class PickSku implements Serializable {
    public String boothName;
    public List<BoothGood> boothGoodsList;
}
