/*
 * Declares what a third-party login implementation must supply once it is registered through
 * ThirdPartyHelper. The presenter delegates call its create methods to get real presenters bound
 * to their views. The two binding calls return rx Observables of wrapped API responses.
 */
package com.meituan.epassport.base.thirdparty;

import android.net.Uri;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;

import java.util.Map;

import rx.Observable;

/**
 * 第三方接口
 * wx及NationAuth
 *
 */

public interface IThirdPartyInterface {

    // 生成微信登陆处理器
    IEPassportWXLoginPresenter createWXLoginPresenter(IEPassportWXLoginView view);

    // 生成微信登陆处理器
    IEPassportWXLoginPresenter createWXLoginPresenterWithParams(IEPassportWXLoginView view, int requestCode, Uri clickedUri);

    /**
     * Request fields go in as a flat string map; which keys are needed is left to the
     * implementation.
     */
    Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> params);

    // 生成国家认证登陆处理器
    IEPassportNationLoginPresenter createNationLoginPresenter(IEPassportNationLoginView view);

    /**
     * Same map-in, Observable-out shape as bindWX.
     */
    Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> params);

    /**
     * EPassportWXMiniProgramPresentDelegate calls this only when ThirdPartyHelper reports it is
     * initialized.
     */
    public IEPassportWXMiniProgramPresenter createWXMiniProgramPresenter(IEPassportWXMiniProgramView view);


}
