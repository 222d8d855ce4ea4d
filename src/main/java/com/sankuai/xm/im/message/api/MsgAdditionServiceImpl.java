/*
 * Builds a JSON body of message ids, addition type and status, and posts it through the shared
 * HTTP scheduler as an authenticated request. The reply's entries become MsgAddition objects,
 * which are saved and then passed to the caller's callback. Listener registration only fills and
 * empties the per-type map kept in this object.
 */
package com.sankuai.xm.im.message.api;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.service.IService;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.cache.MsgAdditionDBProxy;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message additions: fetched from the IM server's addition query (the chat or the public-account
 * one, by the category given as opt), one addition per entry of its "data" list; listeners are
 * kept per addition type.
 */
public class MsgAdditionServiceImpl implements MsgAdditionService, IService {
    /**
     * Keyed by addition type. The concurrent map and copy-on-write lists let listeners be added
     * and removed from any thread, and a loop over a list walks a fixed snapshot of it.
     */
    private final Map<Short, List<MsgAdditionListener>> listeners = new ConcurrentHashMap<>();

    @Override
    public boolean checkAddition(int msgType, short additionType, int cts) {
        // Only the addition type decides. Any nonzero type passes whatever the message type or
        // creation time, so type 0 gives false and type 3 gives true.
        return additionType != 0;
    }

    @Override
    public void getAdditions(List<Long> msgIds, short additionType, int opt, int status, final Callback<List<MsgAddition>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mids", new JSONArray(msgIds));
            body.put("type", additionType);
            body.put("status", status);
        } catch (Exception e) {
            // A failure while building the body is reported as a parse error, and no request is
            // sent.
            callback.onFailure(HttpJsonCallback.ERR_PARSE, e.getMessage());
            return;
        }
        // The opt value picks the endpoint: a public-service category goes to the public-account
        // query, and anything else goes to the chat query.
        String path = MessageUtils.isPubService(opt) ? HttpConst.PUB_ADDITION_QUERY : HttpConst.CHAT_ADDITION_QUERY;
        HttpScheduler.getInstance().schedule(new ElephantAuthRequest(HttpConst.buildUrl(path), body, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                List<MsgAddition> additions = new ArrayList<>();
                // A reply with no "data" list gives an empty result, which is still saved and
                // delivered as a success.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject entry = data.optJSONObject(i);
                    MsgAddition addition = new MsgAddition();
                    // A slot that is not an object still yields an addition, with message id 0 and
                    // no data, so the result keeps one item per array slot.
                    addition.setMsgId(entry == null ? 0 : entry.optLong("mid"));
                    // Each addition takes the requested type, not a type read from the reply.
                    addition.setType(additionType);
                    // The whole entry, mid included, is kept as the data text.
                    addition.setData(entry == null ? null : entry.toString());
                    additions.add(addition);
                }
                // The additions are kept in the SDK's database, by their message id.
                new MsgAdditionDBProxy().saveAll(additions);
                callback.onSuccess(additions);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Server and network failures pass through with their own code and text. Nothing
                // is saved in that case.
                callback.onFailure(code, msg);
            }
        }), 0);
    }

    @Override
    public void addListener(short additionType, MsgAdditionListener listener) {
        // computeIfAbsent creates a type's list once, even under concurrent calls. Adding the same
        // listener twice stores it twice.
        listeners.computeIfAbsent(additionType, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeListener(short additionType, MsgAdditionListener listener) {
        List<MsgAdditionListener> list = listeners.get(additionType);
        if (list != null) {
            // This removes one occurrence only, and a list left empty stays in the map.
            list.remove(listener);
        }
    }
}
