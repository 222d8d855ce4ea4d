/*
 * Callbacks the nation-certificate presenter uses to report start, success with a token model,
 * failure, the auth result with a manage URL and person id, and bind status.
 */
package com.meituan.epassport.base.thirdparty.nationcertificate;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

/**
 * 国家认证平台结果回调
 *
 */

public interface IEPassportNationLoginView extends IView {

    void onNationStart();

    void onNationSuccess(final TokenBaseModel response);

    void onNationFailure(Throwable throwable);

    void onNationAuthResult(String manageUrl, String personId);

    void onNationBindStatus(String bindUrl, boolean needBind);

}
