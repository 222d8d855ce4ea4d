/*
 * Emotion message holding an emotion id, a thumbnail URL and an image URL, all defaulting to
 * empty. The constructor sets type 11, which subclasses such as CustomEmotionMessage replace with
 * their own type.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 表情消息
 *
 */
public class EmotionMessage extends IMMessage {

    // 表情ID
    private String emotionId = "";
    // 缩略图地址
    private String thumbUrl = "";
    // 表情图地址
    private String emotionUrl = "";

    public EmotionMessage() {
        super();
        this.setMsgType(11);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // Base fields are copied first, then the three emotion fields when the target is an
        // EmotionMessage.
        super.copyTo(newMsg);
        if (!(newMsg instanceof EmotionMessage)) {
            return;
        }

        EmotionMessage msg = (EmotionMessage)newMsg;
        msg.emotionId = emotionId;
        msg.thumbUrl = thumbUrl;
        msg.emotionUrl = emotionUrl;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public String getEmotionUrl() {
        return emotionUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

    public void setEmotionUrl(String emotionUrl) {
        this.emotionUrl = emotionUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
