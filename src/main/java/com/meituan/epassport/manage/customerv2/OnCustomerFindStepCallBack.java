/*
 * Callbacks a flow step uses to advance, go back or end the flow; CustomerFindManagerActivity
 * implements them.
 */
package com.meituan.epassport.manage.customerv2;

public interface OnCustomerFindStepCallBack {

    /**
     * 一个步骤结束，转到下一个步骤
     */
    void onStepForward();

    /**
     * 整个页面流程结束
     */
    void onFinish();

    /**
     * 回到上一个工作流程状态
     */
    void onStepBack();
}
