package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.ReceiptRenderType;

/**
 * 小票排版监听器
 */
public interface OnBuildListener<T> {

    /**
     * 完成
     *
     * @param result 小票内容
     * @param type   渲染类型
     * @throws Exception
     */
    void onBuildSuccess(T result, ReceiptRenderType type) throws Exception;

    /**
     * 进度变化
     *
     * @param result      扩展对象
     * @param type        渲染类型
     * @param currentSize 当前进度
     * @throws Exception
     */
    void onBuildProgress(T result, ReceiptRenderType type, int currentSize) throws Exception;
}
