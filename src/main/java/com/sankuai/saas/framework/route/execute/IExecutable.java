package com.sankuai.saas.framework.route.execute;

import androidx.annotation.NonNull;

import rx.Emitter;

/**
 * 抽象节点接口
 *
 */
public interface IExecutable {
    /**
     * 设置下一个节点
     *
     * @param next 不得为空
     */
    void setNext(@NonNull IExecutable next);

    /**
     * 执行节点逻辑
     *
     * @param emitter 结果回调发射器
     */
    void execute(@NonNull Emitter<Integer> emitter);
}
