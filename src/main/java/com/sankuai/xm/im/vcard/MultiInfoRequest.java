/*
 * Builds a batched info request that sends the ids given at construction as a JSON array under the
 * key each subclass returns from getListKey. The ids sit in a set, so duplicates are sent once.
 * When merge is true, an InfoMergePolicy keyed by the request key lets a newer request take over
 * the ids of an older one within a 500 ms window, so one call can serve several lookups. Reads and
 * writes of the id set lock on the set itself.
 */
package com.sankuai.xm.im.vcard;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.httpurlconnection.merge.MergePolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:批量的信息拉取request
 */

public abstract class MultiInfoRequest extends ElephantAuthRequest {

    protected long singleId;
    // 需要去重
    private final Set<Long> idSet = new HashSet<>();
    private final int infoType;

    public MultiInfoRequest(String path, boolean merge, int type, Collection<Long> ids) {
        super(HttpConst.buildUrl(path), null);
        this.infoType = type;
        if (ids != null) {
            idSet.addAll(ids);
        }
        if (merge) {
            setMergePolicy(new InfoMergePolicy());
        }
    }

    @Override
    protected final JSONObject buildJsonBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        synchronized (idSet) {
            // Adds singleId if it is missing from the set; a zero or negative singleId is never
            // added here.
            if (singleId > 0 && !idSet.contains(singleId)) {
                idSet.add(singleId);
            }
            jsonObject.put(getListKey(), new JSONArray(idSet));
            return jsonObject;
        }
    }

    public int getInfoType() {
        return infoType;
    }

    @NonNull
    protected abstract String getListKey();

    private class InfoMergePolicy implements MergePolicy {

        @Override
        public void merge(Request old, Request newRequest) {
            // A null or non-MultiInfoRequest argument leaves both requests unchanged.
            if (old == null || newRequest == null) {
                return;
            }
            if (!(old instanceof MultiInfoRequest) || !(newRequest instanceof MultiInfoRequest)) {
                return;
            }
            MultiInfoRequest oldInfo = (MultiInfoRequest) old;
            MultiInfoRequest newInfo = (MultiInfoRequest) newRequest;
            // 合并用户查询id
            Set<Long> oldIds;
            synchronized (oldInfo.getIdSet()) {
                // The old set is copied under its own lock first, so the two locks are never held
                // at the same time.
                oldIds = new HashSet<>(oldInfo.getIdSet());
            }
            synchronized (newInfo.getIdSet()) {
                // Adds the old request's singleId, which stays 0 for a request built from a
                // collection.
                newInfo.getIdSet().add(oldInfo.singleId);
                newInfo.getIdSet().addAll(oldIds);
            }
        }

        @Override
        public long getMergeWindow() {
            return 500L;
        }

        @Override
        public String getKey() {
            return MultiInfoRequest.this.getRequestKey();
        }
    }

    public final Set<Long> getIdSet() {
        return idSet;
    }
}
