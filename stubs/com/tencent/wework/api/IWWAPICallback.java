// Stand-in for the WeCom SDK's response callback.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPICallback {

    void handleResp(BaseMessage response);
}
