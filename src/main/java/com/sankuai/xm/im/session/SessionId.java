/*
 * Identifies one chat session by chat id, peer uid, peer app id, category, chat type, channel and
 * sid. It converts the session to and from an underscore-joined key string, a JSONObject, an
 * Android Parcel and a Message. The static factories all pass through create, which zeroes
 * peerAppId and picks chatType 4 or 5 for categories that MessageUtils.isPubService accepts, and
 * keeps sid only for categories 9 to 11. toKeyString pairs with parse, toJson with fromJson, and
 * writeToParcel with the Parcel constructor. Setters and the with methods change the instance in
 * place, which also changes its hashCode when they touch a hashed field.
 */
package com.sankuai.xm.im.session;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.sankuai.xm.base.util.JavaUtil;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话ID信息
 */
public class SessionId implements Parcelable {

    /**
     * Upper bound on sid length, checked by isSidValid and used by create to shorten longer
     * values.
     */
    private static final int MAX_SID_LENGTH = 64;

    public static final String KEY_CHAT_ID = "chatID";
    public static final String KEY_PEER_UID = "peerUid";
    public static final String KEY_PEER_APP_ID = "peerAppId";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CHAT_TYPE = "chatType";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_SID = "sid";

    public static final Parcelable.Creator<SessionId> CREATOR = new Parcelable.Creator<SessionId>() {
        @Override
        public SessionId createFromParcel(Parcel source) {
            return new SessionId(source);
        }

        @Override
        public SessionId[] newArray(int size) {
            return new SessionId[size];
        }
    };

    /**
     * 聊天ID
     */
    private long chatId;
    /**
     * 对话对方
     */
    private long peerUid;
    /**
     * 对话对方的应用ID
     */
    private short peerAppId;
    /**
     * 会话类型
     */
    private int category;
    /**
     * 具体的聊天类型
     */
    private int chatType;
    /**
     * 会话通道
     */
    private short channel;
    /**
     * 会话SID
     * 仅在category为9到11时保存，长度不超过64
     */
    private String sid = "";

    /**
     * Leaves every number at zero and sid empty. parse and fromJson return such an instance for
     * input they cannot use, and isValid rejects it because chatId is 0.
     */
    public SessionId() {
    }

    /**
     * 内部Create
     *
     * @param chatId ChatId
     * @param peerId PeerId
     * @param category Category
     * @param peerAppId PeerAppId
     * @param channel Channel
     * @param sid Sid
     * @return SessionId
     */
    public static SessionId create(long chatId, long peerId, int category, short peerAppId, short channel, String sid) {
        // chatType stays 0 here unless the public-service branch below sets it.
        SessionId sessionId = new SessionId();
        sessionId.chatId = chatId;
        sessionId.peerUid = peerId;
        sessionId.category = category;
        sessionId.channel = channel;

        sessionId.peerAppId = peerAppId;
        // Public-service sessions never keep a peer app id, so a nonzero peerAppId argument is
        // dropped.
        if (MessageUtils.isPubService(category)) {
            sessionId.peerAppId = 0;

            // 公众号会话：没有peerUid时chatType为4，否则为5
            if (peerId == 0) {
                sessionId.chatType = 4;
            } else {
                sessionId.chatType = 5;
            }
        }
        // 仅category在9到11之间的会话携带sid
        if (sessionId.category >= 9
                && sessionId.category <= 11) {
            // For other categories the sid argument is ignored and the field keeps its empty
            // default. Within 9 to 11 a null argument is stored as null, which getSid later turns
            // into "".
            sessionId.sid = sid;
            if (sid != null && sid.length() > MAX_SID_LENGTH) {
                sessionId.sid = sid.substring(0, MAX_SID_LENGTH - 1);
            }
        }
        return sessionId;
    }

    /**
     * 内部Create
     * 不带有sid信息
     *
     * @param chatId ChatId
     * @param peerId PeerId
     * @param category Category
     * @param peerAppId PeerAppId
     * @param channel Channel
     * @return SessionId
     */
    public static SessionId createWithoutSid(long chatId, long peerId, int category, short peerAppId, short channel) {
        return create(chatId, peerId, category, peerAppId, channel, null);
    }

    /**
     * 解析会话Key字符串，生成会话ID
     *
     * @param info 会话Key字符串，为空或格式不对时返回空的SessionId
     * @return SessionId
     */
    public static SessionId parse(String info) {
        SessionId sessionId = new SessionId();
        if (!TextUtils.isEmpty(info)) {
            try {
                // The key carries no peerAppId or chatType, so both come back as 0. A sid that
                // itself contains an underscore splits into more than five parts, matches neither
                // branch, and leaves the empty SessionId.
                String[] items = info.split("_");
                // items[2] is the channel and items[3] the category, matching toKeyString. For
                // example, "100_200_1_2" gives chatId 100, peerUid 200, channel 1 and category 2.
                // A part that fails to parse throws, the exception is swallowed, and the empty
                // SessionId is returned.
                if (items.length == 4) {
                    // chatId_peerId_channel_category
                    sessionId = createWithoutSid(Long.valueOf(items[0]), Long.valueOf(items[1]), Integer.valueOf(items[3]), (short) 0, Short.valueOf(items[2]));
                } else if (items.length == 5) {
                    // chatId_peerId_channel_category_sid
                    sessionId = create(Long.valueOf(items[0]), Long.valueOf(items[1]), Integer.valueOf(items[3]), (short) 0, Short.valueOf(items[2]), items[4]);
                }
            } catch (Exception ignore) {}

        }
        return sessionId;
    }

    /**
     * 从JSON转换成会话ID
     *
     * @param object JSONObject，为null时返回空的SessionId
     * @return SessionId
     */
    public static SessionId fromJson(JSONObject object) {
        if (object == null) {
            return new SessionId();
        }

        // optString yields an empty string when the key is absent, so a missing chatType is logged
        // and handled like an empty one.
        String chatType = object.optString(KEY_CHAT_TYPE);
        if (TextUtils.isEmpty(chatType)) {
            IMLog.logError("SessionId obtain params error:" + object);
            return new SessionId();
        }

        // The category is derived from the chatType string; the category value that toJson also
        // writes is not read back.
        int category = MessageUtils.pushChatTypeToCategory(chatType);

        return SessionId.create(
                object.optLong(KEY_CHAT_ID),
                object.optLong(KEY_PEER_UID),
                category,
                (short) object.optInt(KEY_PEER_APP_ID),
                (short) object.optInt(KEY_CHANNEL),
                object.optString(KEY_SID)
        );
    }

    /**
     * 校验SID是否合法
     *
     * @return SessionId是否合法
     */
    private boolean isSidValid() {
        // Example: category 3 with an empty sid is valid and category 10 with an empty sid is not.
        // Category 10 is valid with a 64-character sid and invalid with a 65-character one.
        if (TextUtils.isEmpty(sid)) {
            // SID为空的情况下，仅category小于9时合法
            return category < 9;
        } else {
            // SID非空情况下，仅category不小于9并且长度在合法范围内时合法
            return category >= 9 && sid.length() <= MAX_SID_LENGTH;
        }
    }

    @Override
    public SessionId clone() {
        // Copies every field, including chatType and peerAppId, which equals ignores.
        SessionId sessionId = new SessionId();
        sessionId.chatId = chatId;
        sessionId.peerUid = peerUid;
        sessionId.category = category;
        sessionId.peerAppId = peerAppId;
        sessionId.channel = channel;
        sessionId.chatType = chatType;
        sessionId.sid = sid;
        return sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SessionId sessionId = (SessionId) o;

        // peerAppId and chatType are not compared, so ids differing only in those are equal.
        // hashCode uses the same five fields, so the two methods stay consistent.
        if (chatId != sessionId.chatId) {
            return false;
        }
        if (peerUid != sessionId.peerUid) {
            return false;
        }
        if (channel != sessionId.channel) {
            return false;
        }
        if (!TextUtils.equals(sid, sessionId.sid)) {
            return false;
        }
        return category == sessionId.category;
    }

    /**
     * 将会话ID转换为会话Key字符串
     *
     * @return 会话Key字符串，一定不为null
     */
    public String toKeyString() {
        // An empty or null sid gives the four-part form; otherwise sid is appended as a fifth
        // part, which parse reads back.
        if (TextUtils.isEmpty(sid)) {
            return chatId + "_" + peerUid + "_" + channel + "_" + category;
        } else {
            return chatId + "_" + peerUid + "_" + channel + "_" + category + "_" + sid;
        }
    }

    /**
     * 将会话ID转换为JSON格式
     *
     * @return JSONObject，一定不为null
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(KEY_CHAT_ID, chatId);
            object.put(KEY_PEER_UID, peerUid);
            object.put(KEY_PEER_APP_ID, peerAppId);
            object.put(KEY_CHANNEL, channel);
            object.put(KEY_CATEGORY, category);
            // Writes the push chat-type string that fromJson uses to recover the category.
            object.put(KEY_CHAT_TYPE, MessageUtils.categoryToPushChatType(category, chatType));
            object.put(KEY_SID, sid);
        } catch (JSONException e) {
            IMLog.logWarn("SessionId getJson params error:" + this.toKeyString());
        }
        return object;
    }

    public String getSid() {
        // sid can be null after create receives a null sid for categories 9 to 11, or after a
        // Parcel returns a null string; this getter replaces it with "".
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    /**
     * 会话ID是否合法
     *
     * @return true:合法，false:不合法
     */
    public boolean isValid() {
        // category为4或5时一律不合法，为-2时一律合法
        if (category == 4) {
            return false;
        }
        if (category == 5) {
            return false;
        } else if (category == -2) {
            return true;
        }

        // Outside the fixed cases above, a session needs a positive chatId and category and a
        // non-negative channel. It also needs a positive peerAppId when
        // MessageUtils.isIMPeerService accepts the category, a non-negative one otherwise, and a
        // sid that passes isSidValid.
        boolean isIMPeer = MessageUtils.isIMPeerService(category);
        return chatId > 0 && channel >= 0 && category > 0
                && ((isIMPeer && peerAppId > 0) || (!isIMPeer && peerAppId >= 0))
                && isSidValid();
    }

    /**
     * 获取聊天类型
     *
     * @return 聊天类型
     */
    public int getChatType() {
        // Fills in chatType lazily with the same 4 or 5 rule as create, for public-service ids
        // whose chatType is still 0, for example after setCategory. The field itself is updated.
        if (MessageUtils.isPubService(category) && (chatType == 0)) {
            if (peerUid == 0) {
                chatType = 4;
            } else {
                chatType = 5;
            }
        }
        return chatType;
    }

    @Override
    @RequiresApi(api = 19)
    public int hashCode() {
        // Uses the same fields as equals, so equal ids hash alike.
        return JavaUtil.hash(chatId, peerUid, category, channel, sid);
    }

    @Override
    public String toString() {
        // Unlike toKeyString, this always includes peerAppId, chatType and sid. The result has
        // seven parts, so parse returns an empty SessionId for it.
        return chatId + "_" + peerUid + "_" + channel + "_" + category +
                "_" + peerAppId + "_" + chatType + "_" + sid;
    }

    /**
     * Changes this instance and returns it rather than a copy; call clone first to keep the
     * original.
     */
    public SessionId withChannel(short channel) {
        this.channel = channel;
        return this;
    }

    public SessionId withChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    /**
     * 由消息创建聊天ID
     */
    public static SessionId fromMessage(@NonNull Message message) {
        // Goes through create, so the message's sid is dropped unless its category is 9 to 11.
        return SessionId.create(message.getChatId(), message.getPeerUid(), message.getCategory(),
                message.getPeerAppId(), message.getChannel(), message.getSID());
    }

    /**
     * For Parcelable
     * 注：新增字段请添加到writeToParcel尾部
     *
     * @param dest 目标Parcel
     * @param flags 参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The shorts are written as ints and narrowed back in the Parcel constructor. This write
        // order must match that read order exactly.
        dest.writeLong(this.chatId);
        dest.writeLong(this.peerUid);
        dest.writeInt(this.peerAppId);
        dest.writeInt(this.category);
        dest.writeInt(this.chatType);
        dest.writeInt(this.channel);
        dest.writeString(this.sid);
    }

    protected SessionId(Parcel in) {
        this.chatId = in.readLong();
        this.peerUid = in.readLong();
        this.peerAppId = (short) in.readInt();
        this.category = in.readInt();
        this.chatType = in.readInt();
        this.channel = (short) in.readInt();
        this.sid = in.readString();
    }

    public int getCategory() {
        return category;
    }

    public short getChannel() {
        return channel;
    }

    public long getChatId() {
        return chatId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the stored chatType rather than getChatType, so a public-service id whose chatType is
     * still 0 passes 0.
     */
    public String getPushChatType() {
        return MessageUtils.categoryToPushChatType(category, chatType);
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }
}
