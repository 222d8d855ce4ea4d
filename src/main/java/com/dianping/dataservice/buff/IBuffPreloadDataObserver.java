/*
 * Lets an implementer veto preloading and receive each preloaded request together with its
 * response.
 */
package com.dianping.dataservice.buff;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.Response;

public interface IBuffPreloadDataObserver<T extends Request, R extends Response> {

    /**
     * @return 是否允许预加载
     */
    boolean canPreload();

    /**
     * 数据拉取回来以后回调
     */
    void onDataLoaded(T request, R response);
}
