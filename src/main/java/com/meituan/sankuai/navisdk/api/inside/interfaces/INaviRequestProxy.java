/*
 * Hook that sees request parameter objects through interceptRequest, which returns a boolean, and
 * gets int codes via onRequestFailed.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviRequestParam;

public interface INaviRequestProxy {

    boolean interceptRequest(@NonNull NaviRequestParam param);

    void onRequestFailed(int param);

}
