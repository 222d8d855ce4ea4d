/*
 * Builds the IThirdPartyInterface that EPassportThirdPartyManager registers with ThirdPartyHelper.
 * Each create() call returns a new anonymous implementation; its presenter methods construct a new
 * presenter on every call, and its two bind methods delegate straight to the ThirdPartyApiService
 * singleton.
 */
package com.meituan.epassport.thirdparty;

import android.net.Uri;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.thirdparty.IThirdPartyInterface;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;
import com.meituan.epassport.thirdparty.loginbynationauth.EPassportNationLoginPresenter;
import com.meituan.epassport.thirdparty.loginbywx.EPassportWXLoginPresenter;
import com.meituan.epassport.thirdparty.miniprogram.EPassportWXMiniProgramPresenter;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.Map;

import rx.Observable;

public class ThirdPartyInterfaceFactory {

    public static IThirdPartyInterface create() {
        return new IThirdPartyInterface() {
            @Override
            public IEPassportWXMiniProgramPresenter createWXMiniProgramPresenter(IEPassportWXMiniProgramView view) {
                return new EPassportWXMiniProgramPresenter(view);
            }

            @Override
            public IEPassportWXLoginPresenter createWXLoginPresenter(IEPassportWXLoginView view) {
                // The default WeChat presenter uses login type 1 and no Uri;
                // createWXLoginPresenterWithParams lets callers choose both.
                return new EPassportWXLoginPresenter(view, 1, null);
            }

            @Override
            public Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> params) {
                // The service's Observable is returned untouched, with no schedulers or response
                // transform, so the caller chooses threads and subscribes.
                return ThirdPartyApiService.getInstance().bindWX(params);
            }

            @Override
            public IEPassportWXLoginPresenter createWXLoginPresenterWithParams(IEPassportWXLoginView view, int loginType, Uri uri) {
                return new EPassportWXLoginPresenter(view, loginType, uri);
            }

            @Override
            public IEPassportNationLoginPresenter createNationLoginPresenter(IEPassportNationLoginView view) {
                return new EPassportNationLoginPresenter(view);
            }

            @Override
            public Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> params) {
                // As with bindWX, no threading or response handling is added here, and the params
                // go to the service as given.
                return ThirdPartyApiService.getInstance().loginBindNationAuth(params);
            }
        };
    }
}
