/*
 * Adds to IView a success signal and an error callback carrying the failure.
 */
package com.meituan.epassport.thirdparty.unbindapple;

import com.meituan.epassport.base.ui.IView;

public interface IEpassportUnBindAppleView extends IView {
    void showUnBindSuccess();

    void showError(Throwable t);
}
