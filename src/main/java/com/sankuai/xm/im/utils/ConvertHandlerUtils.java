/*
 * Converts an IMMessage to a one-line Base64 string of its marshalled send proto, and converts
 * that string back. Encoding builds the proto through MessageUtils. Decoding reads the uri from
 * the packet header to choose which of four request classes to unmarshall, then hands that request
 * back to MessageUtils. Both directions log any failure and return an empty result ("" or null)
 * instead of throwing.
 */
package com.sankuai.xm.im.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.base.proto.send.PBaseSendMsg;
import com.sankuai.xm.base.proto.send.PIMSendGroupMsgReq;
import com.sankuai.xm.base.proto.send.PIMSendMsgReq;
import com.sankuai.xm.base.proto.send.PPubSendMsgKFReq;
import com.sankuai.xm.base.proto.send.PPubSendMsgReq;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.nio.ByteBuffer;

public class ConvertHandlerUtils {

    public static String encodeIMMessage(IMMessage message) {
        if (message == null) {
            return "";
        }

        try {
            PBaseSendMsg sendMsg = MessageUtils.imMessageToSendProto(message);
            // A missing proto or body gives the same "" as a null message or a caught exception.
            if (sendMsg == null || sendMsg.getBody() == null) {
                return "";
            }
            // The message id is copied onto the proto before marshalling so that the encoded bytes
            // carry it.
            sendMsg.setMsgId(message.getMsgId());
            // NO_WRAP keeps the output on a single line, and decodeIMMessage decodes with the same
            // flag.
            return Base64.encodeToString(sendMsg.marshall(), Base64.NO_WRAP);
        } catch (Exception e) {
            IMLog.logError(e);
        }

        return "";
    }

    public static IMMessage decodeIMMessage(String stringMsg) {
        IMMessage message = null;
        try {
            if (TextUtils.isEmpty(stringMsg)) {
                return null;
            }
            // Malformed Base64 throws IllegalArgumentException, which the catch below logs before
            // null is returned.
            byte[] fullMsgBytes = Base64.decode(stringMsg, Base64.NO_WRAP);
            if (fullMsgBytes == null || fullMsgBytes.length <= 0) {
                IMLog.logError("decodeStringToIMMessage decode fail");
                return null;
            }
            // packet header: an int, the uri, then a short
            ByteBuffer buf = ByteBuffer.wrap(fullMsgBytes);
            // The buffer only peeks at the header to find the uri; each unmarshall below still
            // receives the whole array, header included. Input shorter than ten bytes throws
            // BufferUnderflowException here, which is logged and gives null.
            buf.getInt();
            int uri = buf.getInt();
            buf.getShort();
            switch (uri) {
                case 26279937: {
                    PIMSendMsgReq pimSendMsgReq = new PIMSendMsgReq();
                    pimSendMsgReq.unmarshall(fullMsgBytes);
                    message = MessageUtils.protoToIMMessage(pimSendMsgReq);
                    break;
                }
                case 26869761: {
                    PPubSendMsgReq pubSendMsgReq = new PPubSendMsgReq();
                    pubSendMsgReq.unmarshall(fullMsgBytes);
                    message = MessageUtils.protoToIMMessage(pubSendMsgReq);
                    break;
                }
                case 26279939: {
                    PIMSendGroupMsgReq pubGroupSendMsgReq = new PIMSendGroupMsgReq();
                    pubGroupSendMsgReq.unmarshall(fullMsgBytes);
                    message = MessageUtils.protoToIMMessage(pubGroupSendMsgReq);
                    break;
                }
                case 26869777: {
                    PPubSendMsgKFReq pubSendMsgKFReq = new PPubSendMsgKFReq();
                    pubSendMsgKFReq.unmarshall(fullMsgBytes);
                    message = MessageUtils.protoToIMMessage(pubSendMsgKFReq);
                    break;
                }
                // Any uri other than the four cases returns null after the uri is logged.
                default:
                    message = null;
                    IMLog.logError("decodeStringToIMMessage not support uri:%d", uri);
                    break;
            }
        } catch (Exception e) {
            IMLog.logError(e);
        }

        return message;
    }
}
