/*
 * JS bridge handler that, when a web page calls it, refreshes the user's information against the
 * hosting activity and then signals the page with an empty callback.
 */
package com.meituan.passport.jsbridge;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.passport.UserUpdateHandler;

public class UpdateUserInfo extends BaseJsHandler {

    @Override
    public String getSignature() {
        return "fFsP4/k1WbETDT+JP+5JbAZpabiGtRgNfOGDzXH9tjJfqsFFIvhMivsWDZLZ2dfBTuurTifK9f3sWIGyVTqrBA==";
    }

    @Override
    public void exec() {
        // Without a host or an activity there is nothing to update against, so the page gets no
        // callback at all.
        if (jsHost() == null || jsHost().getActivity() == null) {
            return;
        }
        //更新用户信息
        UserUpdateHandler.forContext(jsHost().getContext()).update(jsHost().getActivity());
        jsCallback();
    }

}
