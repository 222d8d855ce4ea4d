/*
 * Presenter contract that adds one mini-program launch call to the base presenter.
 */
package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportWXMiniProgramPresenter extends IBasePresenter {
    void launchMiniProgram(String userName, String path, int miniProgramType);
}
