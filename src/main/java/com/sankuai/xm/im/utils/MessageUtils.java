package com.sankuai.xm.im.utils;

import com.sankuai.xm.im.message.bean.Message;

import java.util.List;

/**
 * Chat categories and their names in push payloads (chatType).
 */
public class MessageUtils {
    public static final int CATEGORY_CHAT = 1;
    public static final int CATEGORY_GROUP = 2;
    public static final int CATEGORY_PUB = 3;
    public static final int CATEGORY_PEER = 7;
    public static final int CATEGORY_PUB_KF = 10;
    public static final int CATEGORY_PUB_SID = 11;

    /**
     * The types that may be forwarded to another chat, ascending: text, image, file, location,
     * emotion, general, custom emotion.
     */
    public static int[] getMsgForwardSupportTypes() {
        return new int[]{1, 4, 8, 9, 11, 17, 19};
    }

    /**
     * Public-service chats: the account itself (3) and its sid-carrying variants (10, 11).
     */
    /**
     * The server time (ms) a message id was given at: the server's ids carry it above their low
     * 22 bits.
     */
    public static long msgIdToStamp(long msgId) {
        return msgId >>> 22;
    }

    public static boolean isPubService(int category) {
        return category == CATEGORY_PUB || category == CATEGORY_PUB_KF || category == CATEGORY_PUB_SID;
    }

    /**
     * Chats with a user of another app, which need the peer's app id.
     */
    public static boolean isIMPeerService(int category) {
        return category == CATEGORY_PEER;
    }

    /** Group chats. */
    public static boolean isGroupService(int category) {
        return category == CATEGORY_GROUP;
    }

    /**
     * Unknown names give 0, which no valid SessionId has.
     */
    /** Logs the ids of the messages, in order. */
    public static void printMsgIds(List<? extends Message> messages) {
        StringBuilder ids = new StringBuilder();
        if (messages != null) {
            for (Message message : messages) {
                ids.append(message.getMsgId()).append(',');
            }
        }
        IMLog.logDebug("MessageUtils::printMsgIds %s", ids);
    }

    public static int pushChatTypeToCategory(String chatType) {
        if (chatType == null) {
            return 0;
        }
        switch (chatType) {
            case "chat":
                return CATEGORY_CHAT;
            case "groupchat":
                return CATEGORY_GROUP;
            case "pubchat":
                return CATEGORY_PUB;
            case "peerchat":
                return CATEGORY_PEER;
            case "kfchat":
                return CATEGORY_PUB_KF;
            default:
                return 0;
        }
    }

    public static String categoryToPushChatType(int category, int chatType) {
        switch (category) {
            case CATEGORY_CHAT:
                return "chat";
            case CATEGORY_GROUP:
                return "groupchat";
            case CATEGORY_PUB:
            case CATEGORY_PUB_SID:
                return "pubchat";
            case CATEGORY_PEER:
                return "peerchat";
            case CATEGORY_PUB_KF:
                return "kfchat";
            default:
                return "";
        }
    }
}
