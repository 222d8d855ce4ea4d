package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.MessageUtils;

/**
 * Maps chats to the profile (vcard) type that describes their peer.
 */
public class VCardController {
    public static final short TYPE_USER = 1;
    public static final short TYPE_GROUP = 2;
    public static final short TYPE_PUB = 3;

    /**
     * Group chats show a group card, public-service chats the public account's card, every other
     * chat the peer user's card.
     */
    public static short toVCardType(int category) {
        if (category == MessageUtils.CATEGORY_GROUP) {
            return TYPE_GROUP;
        }
        if (MessageUtils.isPubService(category)) {
            return TYPE_PUB;
        }
        return TYPE_USER;
    }

    public static int getVCardType(IMMessage message) {
        return toVCardType(message.getCategory());
    }
}
