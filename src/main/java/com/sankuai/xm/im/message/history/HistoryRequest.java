package com.sankuai.xm.im.message.history;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one page of a session's history on the IM server. The subclass builds the JSON
 * body from the page's parameters and, for the next page, moves it on from the oldest message
 * received; onStop names the kind of history the request stops at.
 */
public abstract class HistoryRequest extends ElephantAuthRequest {

    /**
     * One page: the session, the message to page back from (0: the newest), the time to jump to
     * and the page size.
     */
    public static class Param {
        public SessionId sessionId;
        public long messageId;
        public long jumpTime;
        public int limit;
    }

    protected JSONObject requestBody;
    protected String onStop;

    public HistoryRequest(String url, HttpJsonCallback callback) {
        super(url, callback);
    }

    public abstract void buildRequestParam(Param param) throws JSONException;

    /**
     * Moves the request on to the page before fromMsg; false when it can't.
     */
    public abstract boolean fillContinueRequestParam(IMMessage fromMsg);

    /**
     * Adds the page size ("lm") when one is given.
     */
    protected void appendRequestParam(JSONObject request, Param param) throws JSONException {
        if (param.limit > 0) {
            request.put("lm", param.limit);
        }
    }

    public JSONObject getRequestJson() {
        return requestBody;
    }

    public void setRequestJson(JSONObject request) {
        requestBody = request;
        setJsonBody(request);
    }
}
