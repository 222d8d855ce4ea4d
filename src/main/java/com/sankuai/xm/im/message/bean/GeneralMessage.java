/*
 * General-purpose message with an int subtype, a binary content array and an extra string, typed
 * 17 by the constructor.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 万能消息
 *
 */
public class GeneralMessage extends IMMessage {
    // 子类型
    private int subType;
    // 二进制内容
    private byte[] content;
    // 附加字符串
    private String extra;


    public static final int TYPE_FIRST = 1;

    public static final int TYPE_SECOND = 2;

    public static final int TYPE_THIRD = 3;

    public GeneralMessage() {
        super();
        this.setMsgType(17);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (!(newMsg instanceof GeneralMessage)) {
            return;
        }

        GeneralMessage msg = (GeneralMessage)newMsg;
        // The content array is shared by reference with the copy rather than duplicated.
        msg.content = content;
        msg.subType = subType;
        msg.extra = extra;
    }

    public byte[] getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return nothing.
     */
    public GeneralMessage setContent(byte[] content) {
        this.content = content;
        return this;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

}
