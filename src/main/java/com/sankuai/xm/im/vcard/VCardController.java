package com.sankuai.xm.im.vcard;

import com.sankuai.xm.base.entity.BatchQueryRes;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.cache.CommonDBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.db.VCard;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile cards (vcards): which type describes a chat's peer, and the cards themselves, fetched from
 * the IM server's info APIs (users, groups, public accounts) through the SDK's HTTP scheduler and
 * kept in the card cache, which answers while the server is away.
 */
public class VCardController {
    public static final short TYPE_USER = 1;
    public static final short TYPE_GROUP = 2;
    public static final short TYPE_PUB = 3;
    /** The server's answer holds no card for the id asked for. */
    public static final int ERR_NO_VCARD = 10100;

    private static final VCardController INSTANCE = new VCardController();

    public static VCardController getInstance() {
        return INSTANCE;
    }

    /**
     * The card the params name (its first id, of the params' info type). Queries for single ids
     * made within the request's merge window go to the server as one request.
     */
    public void queryVCard(InfoQueryParams params, final Callback<VCardInfo> callback) {
        final long id = params.getFirstId();
        final short type = params.getSubType();
        MultiInfoRequest request = newRequest(type, id);
        request.setCallback(new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<VCardInfo> cards = parseCards(response, type);
                saveCards(cards);
                for (VCardInfo card : cards) {
                    if (card.infoId == id) {
                        callback.onSuccess(card);
                        return;
                    }
                }
                callback.onFailure(ERR_NO_VCARD, "no vcard for " + id);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The server away: the card fetched last time, where there is one.
                VCardInfo cached = cachedCard(id, type);
                if (cached != null) {
                    callback.onSuccess(cached);
                    return;
                }
                callback.onFailure(code, msg);
            }
        });
        HttpScheduler.getInstance().schedule(request, 0);
    }

    /** The cards of the params' ids in one request; the ids the server sends no card for are the failed keys. */
    public void batchQueryVCards(InfoQueryParams params, final Callback<BatchQueryRes<VCardInfo, Long>> callback) {
        final short type = params.getSubType();
        final List<Long> ids = new ArrayList<>(params.getIds());
        MultiInfoRequest request = newRequest(type, ids);
        request.setCallback(new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                BatchQueryRes<VCardInfo, Long> res = new BatchQueryRes<>();
                List<VCardInfo> cards = parseCards(response, type);
                saveCards(cards);
                for (Long id : ids) {
                    VCardInfo found = null;
                    for (VCardInfo card : cards) {
                        if (card.infoId == id) {
                            found = card;
                            break;
                        }
                    }
                    if (found != null) {
                        res.getResults().add(found);
                    } else if (!res.getFailedKeys().contains(id)) {
                        res.getFailedKeys().add(id);
                    }
                }
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
        HttpScheduler.getInstance().schedule(request, 0);
    }

    private static MultiInfoRequest newRequest(short type, long id) {
        if (type == TYPE_GROUP) {
            return new GInfoRequest(id);
        }
        if (type == TYPE_PUB) {
            return new PubInfoRequest(id);
        }
        return new UInfoRequest(id);
    }

    private static MultiInfoRequest newRequest(short type, List<Long> ids) {
        if (type == TYPE_GROUP) {
            return new GInfoRequest(ids);
        }
        if (type == TYPE_PUB) {
            return new PubInfoRequest(ids);
        }
        return new UInfoRequest(ids);
    }

    /** Keeps the fetched cards in the card cache (the SDK's common database). */
    private static void saveCards(List<VCardInfo> cards) {
        CommonDBProxy db = CommonDBProxy.getInstance();
        if (db == null) {
            return;
        }
        for (VCardInfo info : cards) {
            VCard card = new VCard();
            card.setInfoId(info.infoId);
            card.setType(info.type);
            card.setName(info.name);
            card.setAvatarUrl(info.avatarUrl);
            card.setBigAvatarUrl(info.bigAvatarUrl);
            card.setStatus(info.status);
            card.setExtension(info.extension);
            card.setUpdateStamp(info.updateTime);
            db.getVCardDBProxy().save(card);
        }
    }

    /** The cached card of this id and type, or null. */
    private static VCardInfo cachedCard(long id, short type) {
        CommonDBProxy db = CommonDBProxy.getInstance();
        VCard card = db == null ? null : db.getVCardDBProxy().get(id, type);
        if (card == null) {
            return null;
        }
        VCardInfo info = new VCardInfo();
        info.infoId = card.getInfoId();
        info.type = (short) card.getType();
        info.name = card.getName();
        info.avatarUrl = card.getAvatarUrl();
        info.bigAvatarUrl = card.getBigAvatarUrl();
        info.status = card.getStatus();
        info.extension = card.getExtension();
        info.updateTime = card.getUpdateStamp();
        return info;
    }

    /** The cards of an answer: {"data": [{"id", "name", "avatarUrl", "bigAvatarUrl", "status", "extension", "uts"}]}. */
    private static List<VCardInfo> parseCards(JSONObject response, short type) {
        List<VCardInfo> cards = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        if (data == null) {
            return cards;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            if (json == null) {
                continue;
            }
            VCardInfo card = new VCardInfo();
            card.infoId = json.optLong("id");
            card.type = type;
            card.name = json.optString("name", null);
            card.avatarUrl = json.optString("avatarUrl", null);
            card.bigAvatarUrl = json.optString("bigAvatarUrl", null);
            card.status = (short) json.optInt("status");
            card.extension = json.optString("extension", null);
            card.updateTime = json.optLong("uts");
            cards.add(card);
        }
        return cards;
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
