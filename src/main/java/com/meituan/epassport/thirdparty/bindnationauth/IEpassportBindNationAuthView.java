/*
 * View callbacks for the binding flow's outcomes: bind error, bind success and Yoda failure.
 */
package com.meituan.epassport.thirdparty.bindnationauth;

import com.meituan.epassport.base.ui.IView;

public interface IEpassportBindNationAuthView extends IView {

    void showBindError(Throwable throwable);

    void showBindSuccess();

    void showYodaFailure();
}
