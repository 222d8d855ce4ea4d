/*
 * Defines the string names used across the bridge: container type identifiers, method names a
 * caller can invoke, and event names. Each Method and Event name is DXSDK plus a dot plus a
 * suffix, so Method.INIT reads "dxsdk.init" and Event.MESSAGES reads "dxsdk.messages". All of
 * these are compile-time constants, so classes that use them copy the value when compiled and must
 * be rebuilt after any change. Changing DXSDK also renames every derived name at once.
 */
package com.sankuai.xm.im.bridge;

public class BridgeConst {

    public static final String KNOWN = "known";
    /**
     * DXSDK is the shared prefix for every entry in Method and Event.
     */
    public static final String DXSDK = "dxsdk";

    /**
     * Container identifiers; unlike the Method and Event entries, these carry no prefix.
     */
    public static final String WEB = "web";
    public static final String MRN = "mrn";
    public static final String KNB = "knb";
    public static final String MMP = "mmp";
    public static final String MSC =  "msc";
    public static final String PICASSO =  "picasso";
    public static final String MTFLUTTER =  "mtflutter";

    /**
     * Method names grouped by the comments below into login lifecycle, global calls, session
     * calls, message calls and general services; each group is only a reading aid, since every
     * entry is an independent string.
     */
    public static class Method {

        /**
         * 初始化方法
         */
        public static final String INIT = DXSDK + ".init";
        public static final String LOGIN_PASSPORT = DXSDK + ".loginPassport";
        public static final String LOGIN_UID = DXSDK + ".loginUid";
        public static final String LOGIN_CANCEL = DXSDK + ".loginCancel";
        public static final String LOGOUT = DXSDK + ".logout";

        /**
         * 全局方法
         */
        public static final String SET_ALLOW_BACKGROUND_LOGIN = DXSDK + ".setAllowBackgroundLogin";
        public static final String GET_MY_DX_UID = DXSDK + ".getMyDXUid";
        public static final String IS_DXSDK_LOGIN = DXSDK + ".isDXSDKLogin";

        /**
         * JHSession 方法
         */
        public static final String ENTER_SESSION = DXSDK + ".enterSession";
        public static final String LEAVE_SESSION = DXSDK + ".leaveSession";
        public static final String READ_SESSION = DXSDK + ".readSession";
        public static final String DELETE_SESSION = DXSDK + ".deleteSession";
        public static final String GET_SESSION_LIST = DXSDK + ".getSessionList";
        public static final String GET_SESSION_LIST_UNREAD_COUNT = DXSDK + ".getSessionListUnreadCount";
        public static final String CLEAN_SESSIONS = DXSDK + ".cleanSessions";
        public static final String GET_SPECIAL_TAGS = DXSDK + ".getSpecialTags";

        /**
         * JHMessage 方法
         */
        public static final String GET_SESSION = DXSDK + ".getSession";
        public static final String GET_MESSAGES = DXSDK + ".getMessages";
        public static final String GET_MESSAGE_BY_UUID = DXSDK + ".getMessageByUUID";
        public static final String SEND_MESSAGE = DXSDK + ".sendMessage";
        public static final String RESEND_MESSAGE = DXSDK + ".resendMessage";
        public static final String INSERT_LOCAL_MESSAGE = DXSDK + ".insertLocalMessage";
        public static final String UPDATE_LOCAL_MESSAGE = DXSDK + ".updateLocalMessage";
        public static final String DELETE_LOCAL_MESSAGE = DXSDK + ".deleteLocalMessage";
        public static final String CANCEL_MESSAGE = DXSDK + ".cancelMessage";


        /**
         * 通用 Service 方法
         */
        public static final String ADD_DOWNLOAD = DXSDK + ".addDownload";
        public static final String START_AUDIO_RECORD = DXSDK + ".startAudioRecord";
        public static final String STOP_AUDIO_RECORD = DXSDK + ".stopAudioRecord";
        public static final String RECORD_DURATION = DXSDK + ".recordDuration";
        public static final String RECORD_AMPLITUDE = DXSDK + ".recordAmplitude";
        public static final String PLAY_VOICE = DXSDK + ".playVoice";
        public static final String STOP_PLAY_VOICE = DXSDK + ".stopPlayVoice";
        public static final String URI_TO_MEDIA_PATH = DXSDK + ".uriToMediaPath";
        /**
         * Each opposite kind (person, group, pub) has a support check, a send and a query entry.
         * Each also has an Event entry with the same name stem.
         */
        public static final String IS_SUPPORT_PERSON_OPPOSITE = DXSDK + ".isSupportPersonOpposite";
        public static final String SEND_PERSON_OPPOSITE = DXSDK + ".sendPersonOpposite";
        public static final String QUERY_PERSON_OPPOSITE = DXSDK + ".queryPersonOpposite";
        public static final String IS_SUPPORT_GROUP_OPPOSITE = DXSDK + ".isSupportGroupOpposite";
        public static final String SEND_GROUP_OPPOSITE = DXSDK + ".sendGroupOpposite";
        public static final String QUERY_GROUP_OPPOSITE = DXSDK + ".queryGroupOpposite";
        public static final String IS_SUPPORT_PUB_OPPOSITE = DXSDK + ".isSupportPubOpposite";
        public static final String SEND_PUB_OPPOSITE = DXSDK + ".sendPubOpposite";
        public static final String QUERY_PUB_OPPOSITE = DXSDK + ".queryPubOpposite";
        public static final String GET_VCARD = DXSDK + ".getVcard";
        public static final String GET_VCARDS = DXSDK + ".getVcards";
        public static final String OPEN_DXSDK_EVENT = DXSDK + ".openDXSDKEvent";
        public static final String QUERY_MSG_ADDITION = DXSDK + ".queryMsgAddition";

        /**
         * Register and unregister entries come as a pair; their names follow the same prefix rule
         * as the rest.
         */
        public static final String REGISTER_DXSDK_EVENT = DXSDK + ".registerDXSDKEvent";
        public static final String UNREGISTER_DXSDK_EVENT = DXSDK + ".unregisterDXSDKEvent";
    }

    /**
     * Event names use the same dxsdk. prefix. Several pair by name with a Method group, such as
     * MEDIA_DOWNLOAD with ADD_DOWNLOAD, AUDIO_RECORD with the record methods, AUDIO_PLAY with
     * PLAY_VOICE and MSG_ADDITION with QUERY_MSG_ADDITION.
     */
    public static class Event {
        public static final String LOGIN_STATUS = DXSDK + ".loginStatus";
        public static final String MESSAGES = DXSDK + ".messages";
        public static final String HANDLE_OFFLINE_SUCCESS = DXSDK + ".handleOfflineSuccess";
        public static final String MESSAGES_STATUS_CHANGE = DXSDK + ".messagesStatusChange";
        public static final String SESSIONS_CHANGE = DXSDK + ".sessionsChange";

        public static final String MEDIA_DOWNLOAD = DXSDK + ".mediaDownload";
        public static final String AUDIO_RECORD = DXSDK + ".audioRecord";
        public static final String AUDIO_PLAY = DXSDK + ".audioPlay";
        public static final String PERSON_OPPOSITE = DXSDK + ".personOpposite";
        public static final String GROUP_OPPOSITE = DXSDK + ".groupOpposite";
        public static final String PUB_OPPOSITE = DXSDK + ".pubOpposite";
        public static final String MSG_ADDITION = DXSDK + ".msgAddition";
        public static final String SPECIAL_TAG_CHANGE = DXSDK + ".specialTagChange";

        public static final String SESSION_EXTENSION_CHANGE = DXSDK + ".sessionExtensionChange";
    }
}
