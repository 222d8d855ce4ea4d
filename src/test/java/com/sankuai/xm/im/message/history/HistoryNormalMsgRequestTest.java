package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The history request's body: a group chat sends its jump time only when there is one, and the
 * next page moves on from an older message but not from the one already asked from.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryNormalMsgRequestTest {

    @Test
    public void aGroupPageAndItsContinuation() throws Exception {
        HistoryNormalMsgRequest request = new HistoryNormalMsgRequest("http://127.0.0.1/history", null);
        TextMessage older = new TextMessage("older");
        older.setMsgId(7);
        assertFalse("no body yet", request.fillContinueRequestParam(older));

        HistoryRequest.Param param = new HistoryRequest.Param();
        param.sessionId = SessionId.create(42, 0, 2, (short) 1, (short) 1001, null);
        param.messageId = 9;
        request.buildRequestParam(param);
        JSONObject body = request.getRequestJson();
        assertEquals(401, body.getInt("svid"));
        assertEquals(1, body.getJSONObject("bs").getInt("g"));
        assertFalse(body.getJSONObject("bs").has("jts"));

        assertTrue(request.fillContinueRequestParam(older));
        assertEquals(7, request.getJsonBody().getLong("id"));
        assertFalse("the same page twice", request.fillContinueRequestParam(older));
    }
}
