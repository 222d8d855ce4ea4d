/*
 * Handles the result of sending a message cancel. After the parent callback runs, it may save the
 * cancelled text message's text and the cancel id as JSON in shared preferences, keyed by the
 * message uuid, so the text can be read back later.
 */
package com.sankuai.xm.imui.session.callback;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.CancelMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.imui.IMUISendMediaMessageCallBack;
import com.sankuai.xm.imui.common.util.IMUILog;

import org.json.JSONObject;

public class IMMsgSendCancelCallBack extends IMUISendMediaMessageCallBack {
    /**
     * Message the cancel refers to; only a TextMessage leads to anything being saved.
     */
    private IMMessage originalMessage;

    public IMMsgSendCancelCallBack(IMMessage originalMessage) {
        this.originalMessage = originalMessage;
    }

    @Override
    public void onSuccess(IMMessage imMessage) {
        super.onSuccess(imMessage);
        // All four checks must hold: the original was text, the current user sent the result, its
        // status equals 15, and the result is a CancelMessage. The casts below depend on these
        // checks.
        if (originalMessage instanceof TextMessage && IMClient.getInstance().getUid() == imMessage.getFromUid()
                && imMessage.getMsgStatus() == 15 && imMessage instanceof CancelMessage) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("originalMsgInfo", ((TextMessage) originalMessage).getText());
                extra.put("msgTimeStamp", ((CancelMessage) imMessage).getCancelId());
                // keep the original text so the cancelled message can be re-edited
                IMSharedPreference.getInstance().putString("Cancel_Re_Edit_" + imMessage.getMsgUuid(), extra.toString()).apply();
            } catch (Exception e) {
                // A failure while building or storing the JSON is only logged, so nothing is saved
                // and the callback still completes.
                IMUILog.d(e);
            }
        }

    }
}
