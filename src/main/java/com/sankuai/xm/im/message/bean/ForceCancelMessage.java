package com.sankuai.xm.im.message.bean;

/**
 * 强制撤回
 */
public class ForceCancelMessage extends CancelMessage {
}
