/*
 * Contract for each push operation handler: take the operation JSON and the optional push message,
 * and emit integer flags.
 */
package com.sankuai.saas.biz.push.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.push.model.PushMessage;

import rx.Observable;

public interface IOperationHandler {

    Observable<Integer> handle(@NonNull JSONObject operation, @Nullable PushMessage pushMessage);

}
