/*
 * View callbacks for the outcome of adding an account: either a failure throwable or the returned
 * token.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportAddAccountView extends IView {

    void onAddAccountError(Throwable throwable);

    void onAddAccountSuccess(TokenBaseModel token);
}
