package com.sankuai.xm.im;

/**
 * Constants of the IM module.
 */
public class IMConstant {

    /**
     * 会话可用状态
     */
    public static class ChatValidStatus {
    }
}
