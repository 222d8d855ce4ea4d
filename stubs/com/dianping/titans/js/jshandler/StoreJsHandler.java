// Stand-in for the web container's own storage bridge (`store`): a page keeps a value in the container's shared storage (StorageUtil), which the app's native code reads.
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;

import org.json.JSONObject;

public class StoreJsHandler extends BaseJsHandler {

    /**
     * {@code {key, value, level}}: the value (text, as the page gives it) is kept under the key at
     * the page's storage level (1 unless given); a call with no key fails.
     */
    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        String key = args.optString("key");
        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("key is empty");
            return;
        }
        StorageUtil.putSharedValue(jsHost().getContext(), key, args.optString("value"), args.optInt("level", 1));
        jsCallback();
    }
}
