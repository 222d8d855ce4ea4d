/*
 * Recall event that names the message to withdraw by id. It gets message type 12 from the
 * EventMessage constructor, since it declares none of its own, and getCancelType derives the
 * recall kind from the admin uid and the runtime class.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 撤回
 *
 */
public class CancelMessage extends EventMessage {

    /**
     * These are the values getCancelType returns. The admin check runs first, so a
     * ForceCancelMessage with an admin uid above 0 still reports TYPE_ADMIN.
     */
    public class Type {
        public static final int TYPE_NORMAL = 0;//普通撤回
        public static final int TYPE_FORCE = 1;//强制撤回
        public static final int TYPE_ADMIN = 2;//群管理员撤回
    }

    // 需要撤回的消息id
    private long cancelId;

    /**
     * 将当前内容复制到目标消息
     */
    @Override
    public void copyTo(IMMessage newMsg) {
        // Event type and content are copied by EventMessage before the cancel id.
        super.copyTo(newMsg);
        if (!(newMsg instanceof CancelMessage)) {
            return;
        }
        CancelMessage msg = (CancelMessage)newMsg;

        msg.cancelId = cancelId;
    }

    /**
     * 获取撤回的类型
     * @return Type
     */
    public int getCancelType(){
        // getAdminUid() > 0为群管理员撤回
        if (getAdminUid() > 0) return Type.TYPE_ADMIN;
        //强制撤回
        if (this instanceof ForceCancelMessage) return Type.TYPE_FORCE;
        //普通撤回
        return Type.TYPE_NORMAL;
    }



    public long getCancelId()
    {
        return cancelId;
    }

    public void setCancelId(long cancelId)
    {
        this.cancelId = cancelId;
    }
}
