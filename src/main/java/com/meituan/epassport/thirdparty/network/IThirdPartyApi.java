package com.meituan.epassport.thirdparty.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.thirdparty.bindthirdinfo.ThirdBindInfo;
import com.meituan.epassport.thirdparty.model.ScanLoginResult;

import java.util.Map;

import rx.Observable;

/**
 * Third-party login, binding and scan-login calls of the account gateway. Each method returns a
 * cold Observable with its payload wrapped in EPassportApiResponse.
 */
public interface IThirdPartyApi {

    Observable<EPassportApiResponse<ScanLoginResult>> appScanConfirmLogin(String token, int type, String uniqueId,
                                                                         String pcUuid, String state, int authType,
                                                                         String requestCode, String responseCode,
                                                                         String secondVerify, String ticket);

    Observable<EPassportApiResponse<NormalResponse>> bindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> param);

    Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> getYodaAuthorize(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<TokenBaseModel>> loginByTC(Map<String, String> param);

    Observable<EPassportApiResponse<TokenBaseModel>> loginByWX(Map<String, String> param);

    Observable<EPassportApiResponse<ScanLoginResult>> qrCodeScan(String token, String unionId, String uuid,
                                                                String state, int authType);

    Observable<EPassportApiResponse<NormalResponse>> unBindApple(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> unBindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> unBindWX(Map<String, String> param);
}
