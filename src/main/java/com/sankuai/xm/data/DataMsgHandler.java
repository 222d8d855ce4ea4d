package com.sankuai.xm.data;

import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.im.IMClient;

/**
 * Puts a data message on the wire: as the IM client's data message (its bytes, typed with the
 * business's app id) to the peer uid.
 */
public class DataMsgHandler {

    /**
     * false when the peer is no uid or the IM client does not take the message.
     */
    public boolean send(DataMessage message) {
        long uid;
        try {
            uid = Long.parseLong(message.getPeer());
        } catch (NumberFormatException e) {
            return false;
        }
        com.sankuai.xm.im.message.bean.DataMessage imMessage = new com.sankuai.xm.im.message.bean.DataMessage();
        imMessage.setData(message.getData());
        imMessage.setType(message.getAppId());
        imMessage.setChatId(uid);
        imMessage.setCategory(1);
        return IMClient.getInstance().sendDataMessage(imMessage, null) == IMClient.SEND_OK;
    }
}
