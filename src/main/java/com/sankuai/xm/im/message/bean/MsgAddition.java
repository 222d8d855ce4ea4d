package com.sankuai.xm.im.message.bean;

/**
 * An addition attached to a message (its type says which kind), as MsgAdditionService serves it.
 */
public class MsgAddition {
}
