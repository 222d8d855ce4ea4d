package com.dianping.sdk.pike.packet;

/**
 * A packet's custom header, sent as its JSON form (BaseBean.setCustomHeader).
 */
public class CustomHeadBean {
}
