/*
 * Serializable top-level holder wrapping a NewPayInfoStyle with a business name and a show length;
 * payInfo starts as null.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class PayStyle implements Serializable {

    public Integer showLength = 0;

    public NewPayInfoStyle payInfo;

    public String businessName = "";

}
