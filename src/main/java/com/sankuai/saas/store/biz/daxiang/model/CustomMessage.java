/*
 * Reads only the integer "type" field from an IM message's JSON content, so a caller can learn the
 * message kind before choosing a fuller parser.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.xm.im.message.bean.GeneralMessage;

import java.io.Serializable;

@Keep
public class CustomMessage implements Serializable {

    public int type;

    /**
     * Returns null for a null message and for any content that fails to parse, so callers must
     * null-check the result instead of catching exceptions.
     */
    public static CustomMessage convertMessage(GeneralMessage message) {
        if (message == null) {
            return null;
        }
        try {
            // The cast throws when the content is valid JSON but not an object, for example an
            // array; that exception is caught below and logged.
            JSONObject itemObj = (JSONObject) JSON.parse(message.getContent());
            CustomMessage customMessage = new CustomMessage();
            // getIntValue yields 0 when "type" is absent, so a missing type cannot be told apart
            // from a type of 0.
            customMessage.type = itemObj.getIntValue("type");
            return customMessage;
        } catch (Exception e) {
            SaLogger.errorWithThrowable("CustomMessage","convertCustomMessage exception",e);
            return null;
        }
    }
    public int getType() {
        return type;
    }
}
