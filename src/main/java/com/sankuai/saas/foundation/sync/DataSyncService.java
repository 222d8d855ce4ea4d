package com.sankuai.saas.foundation.sync;

import rx.Observable;

/**
 * 推进弱网同步，需要有几个同步时机，定时任务和切换网络、登录成功、冷启动成功、
 * 数据同步规则，定义是哪些 flag 的数据需要执行
 **/
public interface DataSyncService {

    /**
     * 立即执行网络增量同步
     */
    void syncImmediately(int eventFlag);

    /**
     * 执行指定 flag 的数据同步
     *
     * @return RX 的形式返回是否发起了本次同步
     */
    Observable<Boolean> sync(int eventFlag);
}
