package com.sankuai.xm.imui.common.util;

import android.content.Context;

import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.integration.crypto.CryptoProxy;

/**
 * Message helpers of the UI kit.
 */
public class IMUIMsgUtils {
    /**
     * The one-line text the session list shows for a message: a text message's own text, a label
     * for the other kinds.
     */
    /**
     * Whether the message's file is kept encrypted by the app's file encryption, so that it is
     * opened from a decrypted copy.
     */
    public static boolean isLocked(FileMessage message) {
        return CryptoProxy.getInstance().isEncrypted(message.getPath());
    }

    public static String getSummary(IMMessage message, Context context) {
        if (message == null) {
            return "";
        }
        if (message instanceof TextMessage) {
            String text = ((TextMessage) message).getText();
            return text == null ? "" : text;
        }
        if (message instanceof ImageMessage) {
            return "[图片]";
        }
        if (message instanceof AudioMessage) {
            return "[语音]";
        }
        if (message instanceof FileMessage) {
            return "[文件]";
        }
        if (message instanceof EmotionMessage) {
            return "[表情]";
        }
        if (message instanceof GPSMessage) {
            return "[位置]";
        }
        return "[消息]";
    }
}
