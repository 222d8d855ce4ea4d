/*
 * Helpers for IM message lists and message-info types. They wrap one item into a new mutable list,
 * drop duplicates or a single uuid match in place, sort by server time then id, check JSON text,
 * and map between msg-info names and int types. The list methods change the caller's list through
 * its iterator or Collections.sort, so that list must support removal and setting.
 */
package com.sankuai.xm.im.utils;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.entry.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class IMUtils {

    /**
     * Returns a new ArrayList of size one even when the argument is null; the three wrappers below
     * work the same way.
     */
    public static List<DataMessage> wrapDataMessage(DataMessage message) {
        List<DataMessage> messageList = new ArrayList<>();
        messageList.add(message);
        return messageList;
    }

    public static List<IMMessage> wrapIMMessage(IMMessage message) {
        List<IMMessage> messageList = new ArrayList<>();
        messageList.add(message);
        return messageList;
    }

    public static List<IMNotice> wrapIMNotice(IMNotice imNotice) {
        List<IMNotice> noticeList = new ArrayList<>();
        noticeList.add(imNotice);
        return noticeList;
    }

    public static List<Session> wrapSession(Session session) {
        List<Session> sessionList = new ArrayList<>();
        sessionList.add(session);
        return sessionList;
    }

    /**
     * Keeps the first message of each uuid and removes later ones in place, so [a(u1), b(u2),
     * c(u1)] becomes [a, b]. Messages with null uuids all count as one uuid, since HashSet accepts
     * null.
     */
    public static void removeDuplicateMessages(List<? extends Message> messageList) {
        if (CollectionUtils.isEmpty(messageList) || messageList.size() == 1) {
            return;
        }

        Set<String> uuidSet = new HashSet<>();
        Iterator<? extends Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (uuidSet.contains(message.getMsgUuid())) {
                iterator.remove();
            } else {
                uuidSet.add(message.getMsgUuid());
            }
        }
    }

    /**
     * Maps a msg-info name and two flags to a type that getMsgInfoName maps back to the name. For
     * example, "pub_msg_info" with both invalidSender and invalidSessionId gives 10, with
     * invalidSender alone gives 11, and with a valid sender gives 3. invalidSessionId matters only
     * in that pub case, and unknown names give 0.
     */
    public static int getMsgInfoType(String msgInfo, boolean invalidSessionId, boolean invalidSender) {
        if (TextUtils.equals("msg_info", msgInfo)) {
            return invalidSender ? 9 : 1;
        } else if (TextUtils.equals("grp_msg_info", msgInfo)) {
            return 2;
        } else if (TextUtils.equals("pub_msg_info", msgInfo)) {
            if (invalidSender) {
                return invalidSessionId ? 10 : 11;
            } else {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Null or empty text counts as valid. Otherwise only text that parses as a JSON object passes,
     * so a JSON array such as "[1]" returns false.
     */
    public static boolean isValidJson(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return true;
        }
        boolean isValid;
        try {
            new JSONObject(ext);
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Removes only the first message whose uuid matches. A null msgUuid matches a message whose
     * uuid is null.
     */
    public static void removeMessageByUuid(List<? extends Message> messageList, String msgUuid) {
        if (CollectionUtils.isEmpty(messageList)) {
            return;
        }

        Iterator<? extends Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (TextUtils.equals(msgUuid, message.getMsgUuid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Unknown types, including the 0 that getMsgInfoType returns for unknown names, give null.
     */
    public static String getMsgInfoName(int msgInfoType) {
        String msgInfo = null;
        switch (msgInfoType) {
            case 1:
            case 9:
                msgInfo = "msg_info";
                break;
            case 3:
            case 10:
            case 11:
                msgInfo = "pub_msg_info";
                break;
            case 2:
                msgInfo = "grp_msg_info";
                break;
            default:
                break;
        }
        return msgInfo;
    }


    /**
     * Orders messages by sts, then by msgId on a tie. With asc true, the larger value sorts first;
     * with asc false, the smaller value sorts first.
     */
    public static void sortMessages(List<? extends Message> messages, final boolean asc) {
        Collections.sort(messages, new Comparator<Message>() {
            // The comparator writes cts into sts on any compared message whose sts is zero or
            // less, so the caller's messages are changed as a side effect of sorting.
            @Override
            public int compare(Message msg1, Message msg2) {
                //没有sts时设为和cts一致
                if (msg1.getSts() <= 0) {
                    msg1.setSts(msg1.getCts());
                }
                if (msg2.getSts() <= 0) {
                    msg2.setSts(msg2.getCts());
                }
                if (asc) {
                    // Returning 1 when msg1 has the smaller sts places it after msg2.
                    if (msg1.getSts() < msg2.getSts()) {
                        return 1;
                    } else if (msg1.getSts() == msg2.getSts()) {
                        if (msg1.getMsgId() < msg2.getMsgId()) {
                            return 1;
                        } else if (msg1.getMsgId() == msg2.getMsgId()) {
                            return 0;
                        }
                    }
                } else {
                    if (msg1.getSts() < msg2.getSts()) {
                        return -1;
                    } else if (msg1.getSts() == msg2.getSts()) {
                        if (msg1.getMsgId() < msg2.getMsgId()) {
                            return -1;
                        } else if (msg1.getMsgId() == msg2.getMsgId()) {
                            return 0;
                        }
                    }
                    return 1;
                }
                // Reached only when asc is true and msg1 has the larger sts, or an equal sts and a
                // larger msgId.
                return -1;
            }
        });
    }
}
