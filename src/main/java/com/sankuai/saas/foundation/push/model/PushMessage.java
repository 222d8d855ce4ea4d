/*
 * Models one push message as a mutable bean that can cross process or component boundaries, either
 * by Java serialization or as an Android Parcel. The Parcel constructor and writeToParcel must
 * handle the fields in exactly the same order, because a Parcel carries no field names. The JSON
 * extra travels as a string and the ChannelInfo as a nested Parcelable. Outside parcelling,
 * instances are filled through setters, as ParserUtils.parsePushMsg does.
 */
package com.sankuai.saas.foundation.push.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 消息实体
 */
public final class PushMessage implements Serializable, Parcelable {
    /**
     * Framework entry point for unparcelling: each element is rebuilt by the private Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
    /**
     * app信息
     */
    private String appName;
    /**
     * 设备的Token
     */
    private String pushToken;
    /**
     * 推送消息id
     */
    private String pushMsgId;
    /**
     * 通知标题
     */
    private String title;
    /**
     * 通知主体内容
     */
    private String content;
    /**
     * 通知点击跳转url
     */
    private String url;
    /**
     * 提示音设置
     */
    private int sound;
    /**
     * 超时时间戳
     */
    private long expired;
    /**
     * 消息频道
     */
    private int channel;
    /**
     * 消息推送到达通道
     */
    private int pushChannel;
    /**
     * 消息分组id
     */
    private String groupId;
    /**
     * 是通知还是透传消息
     */
    private boolean passThrough;
    /**
     * App 角标数字
     */
    private int badgeNum;
    /**
     * SDK 版本
     */
    private String sdkVersion;
    /**
     * Optional free-form JSON; it is flattened to a string when parcelled and parsed back on read.
     */
    @Nullable
    private JSONObject extra;
    /**
     * Set by ParserUtils.parsePushMsg to the full JSON text it parsed.
     */
    private String rawMessage;
    private ChannelInfo channelInfo;

    public PushMessage() {

    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; inserting, removing or
     * reordering a field in only one of the two methods shifts every later read and corrupts the
     * object.
     */
    private PushMessage(Parcel in) {
        appName = in.readString();
        pushToken = in.readString();
        pushMsgId = in.readString();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        sound = in.readInt();
        expired = in.readLong();
        channel = in.readInt();
        pushChannel = in.readInt();
        groupId = in.readString();
        // The boolean was written as 1 or 0, so any other value reads as false.
        passThrough = in.readInt() == 1;
        badgeNum = in.readInt();
        sdkVersion = in.readString();
        String jsonStr = in.readString();
        // A null or empty string means no extra was written, which leaves extra null; an empty
        // object was written as {} and comes back as an empty object, not null.
        extra = TextUtils.isEmpty(jsonStr) ? null : JSON.parseObject(jsonStr);

        rawMessage = in.readString();
        // ChannelInfo's own class loader is passed so the nested Parcelable's class can be
        // resolved while unparcelling.
        channelInfo = in.readParcelable(ChannelInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(pushToken);
        dest.writeString(pushMsgId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(sound);
        dest.writeLong(expired);
        dest.writeInt(channel);
        dest.writeInt(pushChannel);
        dest.writeString(groupId);
        dest.writeInt(passThrough ? 1 : 0);
        dest.writeInt(badgeNum);
        dest.writeString(sdkVersion);
        // A null extra is written as a null string, which the reading constructor turns back into
        // null.
        dest.writeString(extra == null ? null : extra.toJSONString());
        dest.writeString(rawMessage);
        // Written last with the same flags, so it lines up with the final readParcelable in the
        // reading constructor.
        dest.writeParcelable(channelInfo, flags);
    }

    public String getAppName() {
        return appName;
    }

    public int getBadgeNum() {
        return badgeNum;
    }

    public int getChannel() {
        return channel;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public String getContent() {
        return content;
    }

    public long getExpired() {
        return expired;
    }

    @Nullable
    public JSONObject getExtra() {
        return extra;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public String getPushMsgId() {
        return pushMsgId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBadgeNum(int badgeNum) {
        this.badgeNum = badgeNum;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setExtra(@Nullable JSONObject extra) {
        this.extra = extra;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    public void setPushChannel(int pushChannel) {
        this.pushChannel = pushChannel;
    }

    public void setPushMsgId(String pushMsgId) {
        this.pushMsgId = pushMsgId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Only title, content and url are printed; tokens, ids and the extra payload are left out
        // of the text.
        return "PushMessage [ title = " + title + ", content = " + content + ", url = " + url + " ]";
    }
}
