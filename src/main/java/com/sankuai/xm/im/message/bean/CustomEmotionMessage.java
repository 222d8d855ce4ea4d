/*
 * Custom emotion message that adds a second thumbnail URL, big and static image URLs, a second
 * emotion id and an image kind to the emotion fields. EmotionMessage's constructor first sets type
 * 11, and this constructor then overrides it with 19.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 自定义表情消息
 *
 */
public class CustomEmotionMessage extends EmotionMessage {
    private String thumbUrl2;
    private String bigUrl;

    private String staticUrl;

    private String emotionId2;

    /**
     * The kind starts as thumbnail, so a message whose kind is never set reports "THUMB".
     */
    private int type = EmotionType.TYPE_THUMB;

    private final class EmotionType {
        static final int TYPE_THUMB = 0;  // 缩略图
        static final int TYPE_BIG = 1;  // 大图
        static final int TYPE_STATIC = 2;  // 静态图
    }

    public CustomEmotionMessage() {
        this.setMsgType(19);
    }

    /**
     * Matching is exact and case-sensitive: "BIG" and "STATIC" select their kinds, while any other
     * input, including null or "big", falls back to thumbnail.
     */
    public void setTypeByName(String type) {
        if ("STATIC".equals(type)) {
            this.type = EmotionType.TYPE_STATIC;
        } else if ("BIG".equals(type)) {
            this.type = EmotionType.TYPE_BIG;
        } else {
            this.type = EmotionType.TYPE_THUMB;
        }
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // The super chain copies the base and EmotionMessage fields before the custom ones.
        super.copyTo(newMsg);
        if (!(newMsg instanceof CustomEmotionMessage)) {
            return;
        }

        CustomEmotionMessage msg = (CustomEmotionMessage)newMsg;
        msg.thumbUrl2 = thumbUrl2;
        msg.bigUrl = bigUrl;
        msg.staticUrl = staticUrl;
        msg.emotionId2 = emotionId2;
        msg.type = type;
    }

    /**
     * Any int is accepted. getTypeName maps unknown values to "THUMB", so after setType(7) getType
     * returns 7 while getTypeName returns "THUMB".
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public void setThumbUrl2(String thumbUrl2) {
        this.thumbUrl2 = thumbUrl2;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }


    public void setEmotionId2(String emotionId2) {
        this.emotionId2 = emotionId2;
    }

    public String getTypeName(){
        switch (type){
            case EmotionType.TYPE_BIG:
                return "BIG";
            case EmotionType.TYPE_STATIC:
                return "STATIC";
            default:
                return "THUMB";
        }
    }

    public int getType() {
        return type;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public String getThumbUrl2() {
        return thumbUrl2;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public String getEmotionId2() {
        return emotionId2;
    }
}
