package com.sankuai.xm.im.vcard;

import com.sankuai.xm.base.entity.BatchQueryRes;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Profile cards (vcards): which type describes a chat's peer, and the cards themselves.
 */
public class VCardController {
    public static final short TYPE_USER = 1;
    public static final short TYPE_GROUP = 2;
    public static final short TYPE_PUB = 3;
    /** A card can't be had: the IM server here serves no profiles. */
    public static final int ERR_NO_VCARD = 10100;

    private static final VCardController INSTANCE = new VCardController();

    public static VCardController getInstance() {
        return INSTANCE;
    }

    /** The profile card the params name; the IM server here serves none, so the query fails. */
    public void queryVCard(InfoQueryParams params, Callback<VCardInfo> callback) {
        callback.onFailure(ERR_NO_VCARD, "no vcard for " + params.getFirstId());
    }

    public void batchQueryVCards(InfoQueryParams params, Callback<BatchQueryRes<VCardInfo, Long>> callback) {
        BatchQueryRes<VCardInfo, Long> res = new BatchQueryRes<>();
        res.getFailedKeys().addAll(params.getIds());
        callback.onSuccess(res);
    }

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
