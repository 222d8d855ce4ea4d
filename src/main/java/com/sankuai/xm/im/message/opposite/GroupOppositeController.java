package com.sankuai.xm.im.message.opposite;

import java.util.List;

/**
 * Read receipts of group chats.
 */
public class GroupOppositeController {

    /** The receipt config changed, a receipt was sent (result per message id), or receipts came in. */
    public interface OnGroupOppositeChangeListener {
        void onOppositeConfigChanged();

        void onSendOppositeRes(int result, List<Long> msgId);

        void onReceiveOppositeInfo(List<GroupOppositeMsgStatus> statusList);
    }

    /** One group message's receipt status. */
    public static class GroupOppositeMsgStatus {
        private long msgId;
        private int status;

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
