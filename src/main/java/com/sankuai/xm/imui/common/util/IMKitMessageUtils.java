package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.GeneralMessage;

/**
 * Builds messages for the UI kit to send.
 */
public class IMKitMessageUtils {
    /**
     * A general (custom) message with the given content and business type.
     */
    public static GeneralMessage createGeneralMessage(byte[] content, int type) {
        GeneralMessage message = new GeneralMessage();
        message.setContent(content);
        message.setSubType(type);
        return message;
    }
}
