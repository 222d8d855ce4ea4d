package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.GeneralMessage;

/**
 * Builds messages for the UI kit to send.
 */
public class IMKitMessageUtils {
    // Every message type the SDK has a message class for, ascending.
    private static final int[] ALL_MSG_TYPES = {1, 2, 4, 5, 8, 9, 11, 12, 15, 17, 19, 21};
    // The types every chat shows: text, voice, image, file, emotion, event.
    private static final int[] BASIC_MSG_TYPES = {1, 2, 4, 8, 11, 12};

    public static int[] getAllMsgTypes() {
        return ALL_MSG_TYPES.clone();
    }

    public static int[] getBasicMsgTypes() {
        return BASIC_MSG_TYPES.clone();
    }

    /**
     * The types a chat may switch on or off: all of them.
     */
    public static int[] getMsgSwitchTypes() {
        return ALL_MSG_TYPES.clone();
    }

    /**
     * The types of {@code types} that are not in {@code base}, in their order.
     */
    public static int[] diff(int[] base, int[] types) {
        int[] result = new int[types.length];
        int count = 0;
        for (int type : types) {
            boolean found = false;
            for (int b : base) {
                if (b == type) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result[count++] = type;
            }
        }
        return java.util.Arrays.copyOf(result, count);
    }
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
