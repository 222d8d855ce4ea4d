package com.sankuai.xm.imui.session.view;

import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

/**
 * The kinds of row the chat's message list has, one for each message view: text, voice, image,
 * link, file, big emotion, event (a withdrawal, a notice), the app's own (general) messages, and the unknown row for any other message.
 */
public class MsgViewType {
    public static final int TEXT = 1;
    public static final int AUDIO = 2;
    public static final int IMAGE = 4;
    public static final int LINK = 6;
    public static final int FILE = 8;
    public static final int EMOTION = 11;
    public static final int EVENT = 12;
    public static final int GENERAL = 16;
    public static final int UNKNOWN = 18;

    public static final int[] ALL_VIEW_TYPES = {TEXT, AUDIO, IMAGE, LINK, FILE, EMOTION, EVENT, GENERAL, UNKNOWN};

    /**
     * The row that shows the message; a message whose content this client did not read (a type
     * it has no class for) is unknown.
     */
    public static int getViewType(IMMessage message) {
        if (message instanceof TextMessage) {
            return TEXT;
        }
        if (message instanceof AudioMessage) {
            return AUDIO;
        }
        if (message instanceof ImageMessage) {
            return IMAGE;
        }
        if (message instanceof LinkMessage) {
            return LINK;
        }
        if (message instanceof FileMessage) {
            return FILE;
        }
        if (message instanceof EmotionMessage) {
            return EMOTION;
        }
        if (message instanceof EventMessage) {
            return EVENT;
        }
        if (message instanceof GeneralMessage) {
            return GENERAL;
        }
        return UNKNOWN;
    }
}
