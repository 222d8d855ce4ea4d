/*
 * Serializable holder pairing an auto-print flag with an order business type.
 */
package com.sankuai.saas.biz.push.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ChannelAutoPrint implements Serializable {

    public boolean value;

    public String orderBizType;

}
