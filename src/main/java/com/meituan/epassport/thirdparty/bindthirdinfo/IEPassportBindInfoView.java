/*
 * Callbacks through which the bind-info presenter reports a loaded result or a failure.
 */
package com.meituan.epassport.thirdparty.bindthirdinfo;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportBindInfoView extends IView {

    // 获取绑定信息失败
    void showError(Throwable e);

    // 获取绑定信息成功
    void showBindInfo(ThirdBindInfo model);
}
