/*
 * Steps use this to switch steps by tag, go back, finish, or report errors.
 */
package com.meituan.epassport.manage.customer;

public interface OnCustomerStepCallBack {

    void showStep(String nextTag);

    /**
     * 结束此模块所有想做的事情
     */
    void onFinish();

    /**
     * 碎片返回
     */
    void onBack();

    void onStepError(Throwable e);

}
