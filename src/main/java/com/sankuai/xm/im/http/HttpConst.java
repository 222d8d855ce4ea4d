/*
 * Holds the relative paths of the IM HTTP endpoints and joins them to the current host. Each path
 * is a constant starting with a slash; callers pass one to buildUrl, which prefixes whatever HTTP
 * host the host manager returns at call time, so a host change affects only URLs built afterwards.
 */
package com.sankuai.xm.im.http;

import com.sankuai.xm.network.setting.HostManager;

public class HttpConst {
    /**
     * Reads the host on every call instead of caching it, and passes false straight through to
     * getHttpHost. Example: USER_INFO_GET gives the host followed by "/uinfo/api/v1/user/get".
     */
    public static String buildUrl(String path) {
        return HostManager.getInstance().getHostSetting().getHttpHost(false) + path;
    }

    public static final String RECEIPT_GROUP_LIST = "/receipt/api/v1/group/list";
    /**
     * Carries a query string and two %s placeholders, so it must be filled with String.format
     * before use; the other paths have no placeholders.
     */
    public static final String EMOTION_PATH = "/xs/v2/emotion/%s?t=%s";
    public static final String USER_INFO_GET = "/uinfo/api/v1/user/get";
    public static final String PUB_INFO_SIMPLE = "/pubinfo/info/v1/get/simple";
    public static final String GROUP_INFO_GET = "/ginfo/api/v1/get";
    public static final String SOCKET_MESSAGE = "/sdk/socket/message";
    public static final String USER_MSG_LINK = "/uinfo/api/v1/msg/link";
    public static final String GROUP_MSG_LINK = "/ginfo/api/v1/msg/link";
    public static final String USER_SHARE = "/pubapi/user/v1/share";
    /**
     * Chat and pub endpoints come in pairs from here on, chat paths under /msg/api/chat and pub
     * paths under /msg/api/pub, and a pair's versions may differ, such as v3 and v1.
     */
    public static final String CHAT_ADDITION_QUERY = "/msg/api/chat/v1/addition/query";
    public static final String PUB_ADDITION_QUERY = "/msg/api/pub/v1/addition/query";
    public static final String CHAT_CHATLIST_INFO = "/msg/api/chat/v3/chatlist/info";
    public static final String PUB_CHATLIST_INFO = "/msg/api/pub/v1/chatlist/info";
    public static final String CHAT_CHATLIST_DETAIL = "/msg/api/chat/v3/chatlist/detail";
    public static final String PUB_CHATLIST_DETAIL = "/msg/api/pub/v1/chatlist/detail";
    public static final String APP_CONF_GET = "/uinfo/api/v1/appConf/get";
    public static final String CHAT_CHATLIST_APP_ID = "/msg/api/chat/v3/chatlist/appid";
    public static final String PUB_CHATLIST = "/msg/api/pub/v1/chatlist";
    public static final String CHAT_CHATLIST_DELETE = "/msg/api/chat/v3/chatlist/del";
    public static final String PUB_CHATLIST_DELETE = "/msg/api/pub/v1/chatlist/del";
    public static final String CHAT_MESSAGE_PREVIOUS = "/msg/api/chat/v3/message/previous";
    public static final String PUB_MESSAGE_PREVIOUS = "/msg/api/pub/v3/message/previous";
    public static final String CHAT_RECENT_1V1 = "/msg/api/chat/v1/recent/1v1";
    public static final String CHAT_HISTORY_CHANNEL_RANGE = "/msg/api/chat/v3/history/channel/range";
    public static final String CHAT_RECENT_GROUP = "/msg/api/chat/v1/recent/group";
    public static final String CHAT_MESSAGE_SINGLE = "/msg/api/chat/v1/message/single";
    public static final String SEARCH_MSG_DIALOG = "/search/api/v4/msg/dialog";
    /**
     * Unlike the other paths, this one ends in a file name with a .json extension.
     */
    public static final String FILE_MSG_JSON = "/fusion/file-msg/v1/files/msg.json";
    public static final String GROUP_OCCUPANT_JOIN_TIME = "/ginfo/api/v1/occupant/jointime";
    public static final String PUB_RECENT_CHAT = "/msg/api/pub/v1/recent/chat";
    public static final String PUB_HISTORY_CHAT_RANGE = "/msg/api/pub/v3/history/chat/range";
    public static final String CHAT_MESSAGE_EXIST = "/msg/api/chat/v3/message/exist";
    public static final String PUB_MESSAGE_EXIST = "/msg/api/pub/v3/message/exist";
    public static final String CHAT_HISTORY_REVERSE_BY_ID = "/msg/api/chat/v1/history/reverse/byid";
    public static final String PUB_HISTORY_REVERSE_BY_ID = "/msg/api/pub/v1/history/chat/reverse/byid";
    /**
     * The read and receipt endpoints from here on span several services, read, pubread, receipt
     * and msg, each with its own prefix and version.
     */
    public static final String READ_LIST = "/read/api/v2/list";
    public static final String UNREAD_BY_APP_ID = "/pubread/v3/user/chat/getUnread/byAppId";
    public static final String RECEIPT_LIST = "/receipt/api/v1/list";
    public static final String RECEIPT_COUNT = "/receipt/api/v1/count";
    public static final String UNREAD_BOTH_CHATS = "/msg/api/read/v1/opposite/im/unread/bothchats";
    public static final String OPPOSITE_READ_LIST = "/pubread/v1/user/chat/opposite/getReadList";
    public static final String OPPOSITE_READ_LIST_BY_APP_ID = "/pubread/v1/user/chat/opposite/getReadListByAppId";
}
