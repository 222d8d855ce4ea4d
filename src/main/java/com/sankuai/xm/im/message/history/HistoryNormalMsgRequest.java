/*
 * Builds the JSON body for pulling a session's normal history messages and rewrites its message id
 * to continue paging from an earlier message. buildRequestParam picks the service id and nested
 * parameter object from the session category, sets onStop, lets the base class append shared
 * fields, then stores the body. fillContinueRequestParam reads that stored JSON back, so it needs
 * a built request first.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryNormalMsgRequest extends HistoryRequest {
    /**
     * 重写continue请求参数的构建
     */
    @Override
    public boolean fillContinueRequestParam(IMMessage fromMsg) {
        try {
            // False means no continuation: there is no starting message, or no body has been built
            // yet.
            if (fromMsg == null || requestBody == null) {
                return false;
            }
            JSONObject jsonObject = getRequestJson();
            if (jsonObject == null) {
                return false;
            }
            // Sending the same id again would repeat the page, so returning false ends paging. A
            // missing id reads as 0.
            if(jsonObject.optLong("id", 0) == fromMsg.getMsgId()){
                // 同一条消息已经请求过
                IMLog.logWarn("HistoryNormalMsgRequest::fillContinueRequestParam duplicate request");
                return false;
            }

            jsonObject.put("id", fromMsg.getMsgId());


            // Writes the edited object back through setRequestJson so the stored body carries the
            // new id.
            setRequestJson(jsonObject);
            return true;
        } catch (Exception e) {
            IMLog.logErrorWithThrowable(e, "HistoryNormalMsgRequest::fillContinueRequestParam");
        }
        return false;
    }

    /**
     * 构建拉取服务端历史消息的请求参数
     */
    @Override
    public void buildRequestParam(Param param) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("u", AccountManager.getInstance().getUid());
        request.put("ai", AccountManager.getInstance().getAppId());

        request.put("id", param.messageId);

        JSONObject ps = new JSONObject();
        ps.put("chid", param.sessionId.getChannel());
        if (!TextUtils.isEmpty(param.sessionId.getSid())) {
            ps.put("sid", param.sessionId.getSid());
        }

        // Categories 1 and 9 always send jts with g 0. Category 2 sends g 1 and adds jts only when
        // jumpTime is positive, so 0 leaves it out. Categories 3, 10 and 11 use svid 410 and place
        // the object under key ps with chid, optional sid and u. Any other category sends no svid
        // and no nested object.
        switch (param.sessionId.getCategory()) {
            case 1:
            case 9:
                request.put("svid", 401);
                ps.put("b", param.sessionId.getChatId());
                ps.put("ai", param.sessionId.getPeerAppId());
                ps.put("g", 0);
                ps.put("jts", param.jumpTime);
                request.put("bs", ps);
                onStop = "last_normal";
                appendRequestParam(request, param);
                setRequestJson(request);
                break;
            case 2:
                request.put("svid", 401);
                ps.put("b", param.sessionId.getChatId());
                ps.put("ai", param.sessionId.getPeerAppId());
                ps.put("g", 1);
                if(param.jumpTime > 0){
                    ps.put("jts", param.jumpTime);
                }
                request.put("bs", ps);
                onStop = "last_normal";
                appendRequestParam(request, param);
                setRequestJson(request);
                break;
            case 3:
            case 10:
            case 11:
                request.put("svid", 410);
                ps.put("u", param.sessionId.getChatId());
                request.put("ps", ps);
                onStop = "last_normal";
                appendRequestParam(request, param);
                setRequestJson(request);
                break;
            default:
                onStop = "last_normal";
                appendRequestParam(request, param);
                setRequestJson(request);
        }
    }

    public HistoryNormalMsgRequest(String url, HttpJsonCallback callback) {
        super(url, callback);
    }
}
