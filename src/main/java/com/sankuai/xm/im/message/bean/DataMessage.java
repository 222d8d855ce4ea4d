/*
 * Deprecated raw data message whose content is parsed by its user: an encoding type, a byte array
 * with offset and length, and a JSON object. The constructor sets message type -2.
 */
package com.sankuai.xm.im.message.bean;

import org.json.JSONObject;

/**
 * 数据类型使用者自己解析字段
 *
 */
@Deprecated
public class DataMessage extends IMMessage {

    /**
     * data字段的编码格式
     */
    private int type = 0;

    /**
     * 二进制数据
     */
    private byte[] data = null;

    /**
     * 二级偏移,用于data
     */
    private int offset = -1;

    /**
     * 二级长度,用于data
     */
    private int length = -1;

    /**
     * JSON 数据
     */
    private JSONObject json;

    public DataMessage() {
        super();
        this.setMsgType(-2);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (!(newMsg instanceof DataMessage)) {
            return;
        }

        DataMessage msg = (DataMessage)newMsg;
        msg.type = type;
        // The byte array and the JSON object are assigned by reference, so changing either through
        // one message also changes the copy.
        msg.data = data;
        msg.offset = offset;
        msg.length = length;
        msg.json = json;
    }

    /**
     * 获取DataMessage二级偏移
     *
     * @return int
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 获取DataMessage二级长度
     *
     * @return int
     */
    public int getLength() {
        return length;
    }

    /**
     * 获取DataMessage中的data
     *
     * @return byte[]
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 获取DataMessage的JSONObject
     *
     * @return JSONObject
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * 获取DataMessage数据类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置DataMessage二级偏移
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * 设置DataMessage二级长度
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * 设置DataMessage中的data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 设置DataMessage中的JSONObject
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * 设置DataMessage数据类型
     */
    public void setType(int type) {
        this.type = type;
    }

}
