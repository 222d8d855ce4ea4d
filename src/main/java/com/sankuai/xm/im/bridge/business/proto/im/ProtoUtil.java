/*
 * Converts between the bridge's JSON and the SDK's session ids, sessions, messages, vcards and
 * tag, status and extension lists; only messages and session ids are read back as well as written.
 * Outbound, sessionToJson builds on sessionIdToJson and nests messageToJson, which lets the
 * bridge's message callback rewrite each message before toProtoJson writes its header and
 * bodyToJson picks a body by the message's class. Inbound, parseMessage picks a message class from
 * the numeric type, fills the body, then copies the shared header fields, with the 64-bit ids read
 * from strings. Every list helper returns an empty array or list for a null input.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.bridge.IMBridge;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.network.setting.EnvType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bridge's JSON form of the SDK's objects, both ways. A message is
 * {type, body, uuid, mid, from, to, peerUid, fromName, channelId, sessionType, sid, cts, sts,
 * status, fromAppId, toAppId, extension}, its body by type (text {text}, image {url, format},
 * file {name, url, id}, audio {url, duration, format}, general {data, type, extra}); a session id
 * is {uid, peerUid, peerAppId, channelId, sessionType, sid}. Ids travel as strings.
 */
public class ProtoUtil {
    /**
     * JSON type numbers that parseMessage maps to message classes; any other number, including a
     * missing type read as 0, makes parseMessage return null.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_IMAGE = 4;
    private static final int TYPE_FILE = 8;
    private static final int TYPE_GENERAL = 17;

    /**
     * Gives -1 when the JSON is null or has no channelId. The int is cast to short, so values
     * outside the short range wrap: 65537 becomes 1.
     */
    public static short getChannel(JSONObject json) {
        return (short) (json == null ? -1 : json.optInt("channelId", -1));
    }

    /**
     * A null JSON gives 0; a missing sessionType hands the empty string from optString to the
     * MessageUtils mapping.
     */
    public static int getCategory(JSONObject json) {
        return json == null ? 0 : MessageUtils.pushChatTypeToCategory(json.optString("sessionType"));
    }

    public static int getSubCategory(JSONObject json) {
        return json == null ? 0 : json.optInt("chatType", 0);
    }

    public static int sessionTypeToCategory(String sessionType) {
        return MessageUtils.pushChatTypeToCategory(sessionType);
    }

    /** Chats between users and group chats name no app; the others name the peer's app. */
    public static boolean isAppIdFreeCategory(int category) {
        return !MessageUtils.isIMPeerService(category);
    }

    /** The SDK's codes already are the bridge's codes. */
    public static int convertErrorCode(int code) {
        return code;
    }

    public static int toResultCode(int code) {
        return code;
    }

    /** The login status numbers of the bridge: the states in the SDK's order. */
    public static int toLoginStatus(ConnectStatus status) {
        // The enum's ordinal is the bridge's number, so reordering or inserting ConnectStatus
        // constants changes what the bridge reports; null gives -1.
        return status == null ? -1 : status.ordinal();
    }

    public static EnvType toEnvType(int envType) {
        // Only 1 selects the test environment; every other number, 0 and negatives included,
        // selects release.
        return envType == 1 ? EnvType.ENV_TEST : EnvType.ENV_RELEASE;
    }

    /** Media files are kept by their message type. */
    public static int msgTypeToFileType(int msgType) {
        return msgType;
    }

    public static int downloadTypeToFileType(int downloadType) {
        return downloadType;
    }

    public static short vcardTypeToInfoType(String type) {
        // Any string other than "group" or "pub" is treated as a user card.
        if (TextUtils.equals(type, "group")) {
            return VCardController.TYPE_GROUP;
        }
        if (TextUtils.equals(type, "pub")) {
            return VCardController.TYPE_PUB;
        }
        return VCardController.TYPE_USER;
    }

    public static SessionId parseSessionId(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optLong also parses the numeric strings that sessionIdToJson writes for uid and peerUid.
        // Missing ids become 0, peerAppId is cut to a short, channel falls back to -1 through
        // getChannel and sid to the empty string.
        return SessionId.create(json.optLong("uid"), json.optLong("peerUid"), getCategory(json),
                (short) json.optInt("peerAppId"), getChannel(json), json.optString("sid", ""));
    }

    public static JSONObject sessionIdToJson(SessionId sessionId) throws JSONException {
        if (sessionId == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // uid and peerUid go out as strings, the form parseSessionId reads back with optLong;
        // peerAppId and channelId stay numbers.
        json.put("uid", String.valueOf(sessionId.getChatId()));
        json.put("peerUid", String.valueOf(sessionId.getPeerUid()));
        json.put("peerAppId", sessionId.getPeerAppId());
        json.put("channelId", sessionId.getChannel());
        // Here sessionType comes from the category together with the session's chat type, whereas
        // toProtoJson passes 0 as the chat type.
        json.put("sessionType", MessageUtils.categoryToPushChatType(sessionId.getCategory(), sessionId.getChatType()));
        json.put("sid", sessionId.getSid() == null ? "" : sessionId.getSid());
        return json;
    }

    public static JSONObject sessionToJson(Session session) throws JSONException {
        if (session == null) {
            return null;
        }
        // Reuses the session-id object and adds unreadCount and the newest message; that message
        // goes through messageToJson, so the app's message callback also runs for each session.
        JSONObject json = sessionIdToJson(session.getSessionId());
        json.put("unreadCount", session.getUnRead());
        json.put("message", messageToJson(session.getMessage()));
        return json;
    }

    public static JSONArray sessionsToJson(List<Session> sessions) throws JSONException {
        JSONArray array = new JSONArray();
        // Null sessions are skipped, so the array can be shorter than the list.
        if (sessions != null) {
            for (Session session : sessions) {
                if (session != null) {
                    array.put(sessionToJson(session));
                }
            }
        }
        return array;
    }

    /** The message as the bridge sends it, after the app's message callback (if any) has seen it. */
    public static JSONObject messageToJson(Message msg) throws JSONException {
        // Takes the callback from the IMBridge singleton each time; toProtoJson can be called
        // directly to pass another callback or none.
        return toProtoJson(msg, IMBridge.getInstance().getMessageCallback());
    }

    public static JSONObject toProtoJson(Message msg, IMBridge.BridgeMessageCallback callback) throws JSONException {
        if (msg == null) {
            return null;
        }
        // The callback may hand back a different message object; every field below is read from
        // what it returns, not from the message passed in.
        if (callback != null) {
            msg = callback.processMessage(msg);
        }
        JSONObject json = new JSONObject();
        json.put("type", msg.getMsgType());
        json.put("body", bodyToJson(msg));
        json.put("uuid", msg.getMsgUuid());
        // mid, from, to and peerUid are 64-bit ids sent as decimal strings; parseMessage reads
        // them back with TextUtils.parseLong.
        json.put("mid", String.valueOf(msg.getMsgId()));
        json.put("from", String.valueOf(msg.getFromUid()));
        json.put("to", String.valueOf(msg.getChatId()));
        json.put("peerUid", String.valueOf(msg.getPeerUid()));
        // A null name, sid or extension is written as the empty string, because JSONObject.put
        // with a null value removes the key instead of storing it.
        json.put("fromName", msg.getFromName() == null ? "" : msg.getFromName());
        json.put("channelId", msg.getChannel());
        // The message supplies no chat type here, so 0 is passed to the push chat type mapping.
        json.put("sessionType", MessageUtils.categoryToPushChatType(msg.getCategory(), 0));
        json.put("sid", msg.getSID() == null ? "" : msg.getSID());
        json.put("cts", msg.getCts());
        json.put("sts", msg.getSts());
        json.put("status", msg.getMsgStatus());
        json.put("fromAppId", msg.getFromAppId());
        json.put("toAppId", msg.getToAppId());
        json.put("extension", msg.getExtension() == null ? "" : msg.getExtension());
        return json;
    }

    private static JSONObject bodyToJson(Message msg) throws JSONException {
        JSONObject body = new JSONObject();
        // The instanceof checks run in order and the first match wins; a message of none of these
        // classes gets an empty body object. DataMessage bodies are written here, but parseMessage
        // has no case that builds one.
        if (msg instanceof TextMessage) {
            body.put("text", ((TextMessage) msg).getText());
        } else if (msg instanceof ImageMessage) {
            body.put("url", ((ImageMessage) msg).getImageUrl());
            body.put("format", ((ImageMessage) msg).getImageFormat());
        } else if (msg instanceof FileMessage) {
            body.put("name", ((FileMessage) msg).getFileName());
            body.put("url", ((FileMessage) msg).getFileUrl());
            body.put("id", ((FileMessage) msg).getFileId());
        } else if (msg instanceof AudioMessage) {
            body.put("url", ((AudioMessage) msg).getPath());
            body.put("duration", ((AudioMessage) msg).getDuration());
            body.put("format", ((AudioMessage) msg).getFormat());
        } else if (msg instanceof GeneralMessage) {
            // Content bytes are decoded as UTF-8, and invalid sequences turn into replacement
            // characters, so the round trip through parseMessage gives back the same bytes only
            // for valid UTF-8 content.
            byte[] content = ((GeneralMessage) msg).getContent();
            body.put("data", content == null ? "" : new String(content, StandardCharsets.UTF_8));
            body.put("type", ((GeneralMessage) msg).getSubType());
            body.put("extra", ((GeneralMessage) msg).getExtra());
        } else if (msg instanceof DataMessage) {
            byte[] data = ((DataMessage) msg).getData();
            body.put("data", data == null ? "" : new String(data, StandardCharsets.UTF_8));
            body.put("type", ((DataMessage) msg).getType());
        }
        return body;
    }

    public static JSONArray messagesToJson(List<IMMessage> messages) throws JSONException {
        JSONArray array = new JSONArray();
        if (messages != null) {
            for (IMMessage message : messages) {
                if (message != null) {
                    array.put(messageToJson(message));
                }
            }
        }
        return array;
    }

    /** The message a bridge request describes, or null when its type is not one the bridge sends. */
    public static IMMessage parseMessage(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or non-numeric type reads as 0 and falls to the default case, which returns
        // null.
        int type = json.optInt("type", 0);
        JSONObject body = json.optJSONObject("body");
        // A missing body is treated as an empty one, so every body field takes its opt default:
        // the empty string, or 0 for numbers.
        if (body == null) {
            body = new JSONObject();
        }
        IMMessage message;
        switch (type) {
            case TYPE_TEXT:
                message = new TextMessage(body.optString("text"));
                break;
            case TYPE_IMAGE:
                ImageMessage image = new ImageMessage();
                image.setImageUrl(body.optString("url"));
                image.setImageFormat(body.optString("format"));
                message = image;
                break;
            case TYPE_FILE:
                FileMessage file = new FileMessage();
                file.setFileName(body.optString("name"));
                file.setFileUrl(body.optString("url"));
                file.setFileId(body.optString("id"));
                message = file;
                break;
            case TYPE_AUDIO:
                AudioMessage audio = new AudioMessage();
                audio.setPath(body.optString("url"));
                // Duration and format are cast to short, so values above 32767 wrap to negatives.
                audio.setDuration((short) body.optInt("duration"));
                audio.setFormat((short) body.optInt("format"));
                message = audio;
                break;
            case TYPE_GENERAL:
                GeneralMessage general = new GeneralMessage();
                // The data text is stored as its UTF-8 bytes, the reverse of bodyToJson.
                general.setContent(body.optString("data").getBytes(StandardCharsets.UTF_8));
                general.setSubType(body.optInt("type"));
                general.setExtra(body.optString("extra"));
                message = general;
                break;
            default:
                return null;
        }
        // The header fields are set after the switch, so they apply to every supported type. Ids
        // are parsed with 0 as the default that TextUtils.parseLong is given.
        message.setMsgUuid(json.optString("uuid", ""));
        message.setMsgId(TextUtils.parseLong(json.optString("mid"), 0));
        message.setFromUid(TextUtils.parseLong(json.optString("from"), 0));
        // The one "to" value fills both the receiver uid and the chat id.
        long to = TextUtils.parseLong(json.optString("to"), 0);
        message.setToUid(to);
        message.setChatId(to);
        message.setPeerUid(TextUtils.parseLong(json.optString("peerUid"), 0));
        message.setFromName(json.optString("fromName", ""));
        // A missing channel, -1 from getChannel, is stored as 0.
        message.setChannel(getChannel(json) < 0 ? 0 : getChannel(json));
        message.setCategory(getCategory(json));
        message.setSID(json.optString("sid", ""));
        message.setCts(json.optLong("cts", 0));
        message.setSts(json.optLong("sts", 0));
        message.setToAppId((short) json.optInt("toAppId", 0));
        message.setPeerAppId((short) json.optInt("toAppId", 0));
        message.setExtension(json.optString("extension", ""));
        return message;
    }

    public static List<Message> parseMessages(JSONArray array) {
        List<Message> messages = new ArrayList<>();
        // The null check is part of the loop condition, so a null array gives an empty list.
        // Elements that are not objects, or whose type parseMessage does not build, are dropped.
        for (int i = 0; array != null && i < array.length(); i++) {
            IMMessage message = parseMessage(array.optJSONObject(i));
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    public static JSONArray msgIdsToJson(List<Long> msgIds) {
        JSONArray array = new JSONArray();
        if (msgIds != null) {
            for (Long id : msgIds) {
                // Each id becomes its decimal string; a null element becomes the text "null"
                // through String.valueOf.
                array.put(String.valueOf(id));
            }
        }
        return array;
    }

    public static JSONArray groupOppositeStatusToJson(List<GroupOppositeController.GroupOppositeMsgStatus> statusList) throws JSONException {
        JSONArray array = new JSONArray();
        if (statusList != null) {
            for (GroupOppositeController.GroupOppositeMsgStatus status : statusList) {
                // Each entry is {mid, status}, with mid as a string like the other message ids.
                array.put(new JSONObject().put("mid", String.valueOf(status.getMsgId())).put("status", status.getStatus()));
            }
        }
        return array;
    }

    /** Additions carry no fields the bridge reads yet: one entry each. */
    public static JSONArray additionsToJson(List<MsgAddition> additions) {
        JSONArray array = new JSONArray();
        if (additions != null) {
            for (int i = 0; i < additions.size(); i++) {
                array.put(new JSONObject());
            }
        }
        return array;
    }

    /** Notices carry no fields the bridge reads yet: one entry each. */
    public static JSONArray noticesToJson(List<IMNotice> notices) {
        JSONArray array = new JSONArray();
        if (notices != null) {
            for (int i = 0; i < notices.size(); i++) {
                array.put(new JSONObject());
            }
        }
        return array;
    }

    /** Special tags carry no fields the bridge reads yet: one entry each. */
    public static JSONArray specialTagsToJson(List<SessionMsgSpecialTag<SessionId>> tags) throws JSONException {
        JSONArray array = new JSONArray();
        if (tags != null) {
            for (SessionMsgSpecialTag<SessionId> tag : tags) {
                // Each entry is {sessionId, tag}, with sessionId in sessionIdToJson's form; a tag
                // whose session is null gets no sessionId key, since putting null removes the key.
                JSONObject json = new JSONObject();
                json.put("sessionId", sessionIdToJson(tag.getSession()));
                json.put("tag", tag.getTag());
                array.put(json);
            }
        }
        return array;
    }

    public static JSONArray sessionExtensionsToJson(Map<SessionId, JSONObject> extensions) throws JSONException {
        JSONArray array = new JSONArray();
        if (extensions != null) {
            // The entries follow the map's iteration order, one {sessionId, extension} object per
            // entry.
            for (Map.Entry<SessionId, JSONObject> entry : extensions.entrySet()) {
                JSONObject json = new JSONObject();
                json.put("sessionId", sessionIdToJson(entry.getKey()));
                json.put("extension", entry.getValue());
                array.put(json);
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public static JSONArray sessionExtsToJson(Map extensions) throws JSONException {
        // The cast is unchecked; the key and value types are only checked when
        // sessionExtensionsToJson reads each entry.
        return sessionExtensionsToJson((Map<SessionId, JSONObject>) extensions);
    }

    public static JSONObject vcardToJson(VCardInfo info, String type) throws JSONException {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // infoId goes out as a string like the other ids. type is copied from the caller and is
        // not read from the card.
        json.put("uid", String.valueOf(info.infoId));
        json.put("type", type);
        json.put("name", info.name);
        json.put("avatarUrl", info.avatarUrl);
        json.put("bigAvatarUrl", info.bigAvatarUrl);
        json.put("status", info.status);
        json.put("extension", info.extension);
        json.put("updateTime", info.updateTime);
        return json;
    }

    public static JSONArray vcardsToJson(List<VCardInfo> infos, String type) throws JSONException {
        JSONArray array = new JSONArray();
        if (infos != null) {
            for (VCardInfo info : infos) {
                if (info != null) {
                    // Null cards are skipped, and every card is labelled with the same
                    // caller-given type.
                    array.put(vcardToJson(info, type));
                }
            }
        }
        return array;
    }
}
