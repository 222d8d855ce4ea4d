package com.sankuai.xm.im.message.bean;

/**
 * The base of every IM message: for group messages acted on by an administrator, that
 * administrator's uid.
 */
public class IMMessage extends Message {
    // 群管理员uid，非管理员操作时为0
    private long adminUid;

    public long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(long adminUid) {
        this.adminUid = adminUid;
    }

    /**
     * 将当前内容复制到目标消息
     */
    public void copyTo(IMMessage newMsg) {
        if (newMsg == null) {
            return;
        }
        copyRouteTo(newMsg);
        newMsg.adminUid = adminUid;
    }
}
