/*
 * Voice message that adds a duration and a format, both shorts defaulting to 0, to the media
 * fields; the constructor fixes message type 2.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 语音消息
 *
 */
public class AudioMessage extends MediaMessage {
    // 语音时长
    private short duration = 0;
    // 语音格式
    private short format = 0;

    public AudioMessage() {
        super();
        this.setMsgType(2);
    }

    /**
     * 按文件路径创建一条语音消息
     * @param filePath 消息语音文件路径
     * @return 返回消息
     */
    public static AudioMessage createFromPath(String filePath) {
        // The message comes from the constructor already typed 2, and only the path is filled, so
        // duration and format stay 0 until set.
        AudioMessage audioMessage = new AudioMessage();
        audioMessage.setPath(filePath);
        audioMessage.setMsgType(2);
        return audioMessage;
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        // Base fields are always copied first; duration and format follow only when the target is
        // also an AudioMessage, otherwise the target keeps just the base fields.
        if (!(newMsg instanceof AudioMessage)) {
            return;
        }

        AudioMessage msg = (AudioMessage)newMsg;
        msg.duration = duration;
        msg.format = format;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    public short getFormat() {
        return format;
    }

    public void setFormat(short format) {
        this.format = format;
    }
}
