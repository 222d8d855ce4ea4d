package com.meituan.epassport.thirdparty.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.thirdparty.bindthirdinfo.ThirdBindInfo;
import com.meituan.epassport.thirdparty.model.ScanLoginResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Third-party login, binding and scan-login calls of the account gateway. Each method returns a
 * cold Observable with its payload wrapped in EPassportApiResponse.
 */
public interface IThirdPartyApi {

    /**
     * type 1 accepts the scanned login, 2 refuses it. A null field (state, and the verification
     * values before a verification) is left out of the form.
     */
    @FormUrlEncoded
    @POST("/gw/login/appScanConfirmLogin")
    Observable<EPassportApiResponse<ScanLoginResult>> appScanConfirmLogin(@Field("token") String token, @Field("type") int type,
                                                                         @Field("uniqueId") String uniqueId,
                                                                         @Field("pcUuid") String pcUuid, @Field("state") String state,
                                                                         @Field("authType") int authType,
                                                                         @Field("requestCode") String requestCode,
                                                                         @Field("responseCode") String responseCode,
                                                                         @Field("secondVerify") String secondVerify,
                                                                         @Field("ticket") String ticket);

    Observable<EPassportApiResponse<NormalResponse>> bindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> param);

    Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> getYodaAuthorize(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<TokenBaseModel>> loginByTC(Map<String, String> param);

    Observable<EPassportApiResponse<TokenBaseModel>> loginByWX(Map<String, String> param);

    /**
     * Marks the code as scanned by the token's account, with the fields the confirm call sends.
     */
    @FormUrlEncoded
    @POST("/gw/login/qrCodeScan")
    Observable<EPassportApiResponse<ScanLoginResult>> qrCodeScan(@Field("token") String token, @Field("uniqueId") String unionId,
                                                                @Field("pcUuid") String uuid, @Field("state") String state,
                                                                @Field("authType") int authType);

    Observable<EPassportApiResponse<NormalResponse>> unBindApple(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> unBindNationAuth(Map<String, String> param);

    Observable<EPassportApiResponse<NormalResponse>> unBindWX(Map<String, String> param);
}
