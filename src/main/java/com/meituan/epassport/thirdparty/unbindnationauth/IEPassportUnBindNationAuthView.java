/*
 * Extends IView with callbacks for unbind success and for an error carrying the cause.
 */
package com.meituan.epassport.thirdparty.unbindnationauth;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportUnBindNationAuthView extends IView {

    void showUnBindSuccess();

    void showError(Throwable t);
}
