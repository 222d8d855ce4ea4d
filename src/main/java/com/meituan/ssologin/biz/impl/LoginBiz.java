/*
 * Login-host calls for the SSO login flow. Most methods pass their argument straight to the
 * matching NetService call. The rest build a request object first: PwdLoginRequest for the key and
 * password calls, LoginUserVO for the Yoda code, AccountChannelRequestDTO with the client id and a
 * CAS support flag from the SsoLoginAgent builder, and AssociateAssistedRequestCodeRequestDTO with
 * the client id alone. Each method returns the service Observable without subscribing to it or
 * transforming it.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.ILoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountChannelRequestDTO;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.AssociateAssistedRequestCodeRequestDTO;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.PwdLoginRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

public class  LoginBiz extends BaseBiz implements ILoginBiz {

    @Override
    public Observable<EncryptionKeyResponse> getEncryptionKey2(String account, RiskRuleLoginContext riskRuleLoginContext) {
        // Reuses PwdLoginRequest with an empty string in the slot where pwdLogin2 puts randomStr2,
        // so the key request and the login request share one shape.
        return getLoginService().getEncryptionKey(new PwdLoginRequest(account, "", riskRuleLoginContext));

    }

    @Override
    public Observable<LoginResponse> pwdLogin2(String account, String randomStr2, RiskRuleLoginContext riskRuleLoginContext) {
        // Posts to the same pwdLogin endpoint as pwdLoginWithExtra, but through the three-argument
        // PwdLoginRequest, which carries no captcha token.
        return getLoginService().pwdLogin(new PwdLoginRequest(account, randomStr2, riskRuleLoginContext));
    }

    @Override
    public Observable<AccountChannelResponseVO> getAccountChannelInfo2(String account, String accountType, String captchaToken, RiskRuleLoginContext riskRuleLoginContext) {
        // Sent as the string "0" or "1". It stays "0" when no builder is set or when the builder
        // does not support CAS login.
        String mSupportCasLogin = "0";
        // The null check comes first, so a missing builder falls back to "0" instead of throwing.
        if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().isSupportCasLogin()) {
            mSupportCasLogin = "1";
        }
        // The client id is null when no builder is set. For example, a builder that supports CAS
        // with client id "x" yields flag "1" and client id "x".
        AccountChannelRequestDTO accountChannelRequestDTO = new AccountChannelRequestDTO(account, accountType, captchaToken, SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getClientId() : null, mSupportCasLogin, riskRuleLoginContext);
        return getLoginService().getAccountChannelInfo(accountChannelRequestDTO);
    }

    @Override
    public Observable<LoginResponse> pwdLoginWithExtra(String account, String randomStr2, String captchaToken, RiskRuleLoginContext riskRuleLoginContext) {
        // The four-argument constructor adds the captcha token; the endpoint is the same pwdLogin
        // that pwdLogin2 uses.
        return getLoginService().pwdLogin(new PwdLoginRequest(account, randomStr2, captchaToken, riskRuleLoginContext));
    }

    @Override
    public Observable<YodaCodeResponse> getYodaCode(String mobile, RiskRuleLoginContext riskRuleLoginContext) {
        // The mobile goes into a LoginUserVO, the same request type that checkDeviceYoda,
        // checkYodaResponse and loginAssist take.
        LoginUserVO yodaRequest = new LoginUserVO(riskRuleLoginContext, mobile);
        return getLoginService().getYodaRequestCode(yodaRequest);
    }

    @Override
    public Observable<AssociateAssistedRequestCodeResponseVO> checkAssisted2(String account) {
        // Unlike getAccountChannelInfo2, this call does not check the builder for null, so the
        // SsoLoginAgent builder must be set before it is called.
        AssociateAssistedRequestCodeRequestDTO checkAssistCode = new AssociateAssistedRequestCodeRequestDTO(account, SsoLoginAgent.getInstance().getBuilder().getClientId());
        return getLoginService().checkAssisted(checkAssistCode);
    }

    @Override
    public Observable<LoginResponse> changeAccount(AccountListRequestDTO accountListRequestDTO) {
        return getLoginService().changeAccount(accountListRequestDTO);
    }

    @Override
    public Observable<LoginResponse> checkThirdLogin(AccountChannelLoginRequest accountChannelLoginRequest) {
        return getLoginService().checkThirdLogin(accountChannelLoginRequest);
    }

    @Override
    public Observable<LoginResponse> checkTodoLogin(CheckTodoRequest checkTodoRequest) {
        return getLoginService().checkTodoLogin(checkTodoRequest);
    }


    @Override
    public Observable<LoginResponse> checkYodaResponse(LoginUserVO loginUserVO) {
        // Delegates to the service method chechYodaResponse; checkDeviceYoda uses the separate
        // chechDeviceYodaResponse with the same LoginUserVO type.
        return getLoginService().chechYodaResponse(loginUserVO);
    }

    @Override
    public Observable<AccountListResponse> getAccountList(AccountListRequestDTO accountListRequestDTO) {
        return getLoginService().getAccountList(accountListRequestDTO);
    }

    @Override
    public Observable<DegradedResponse> getDegradedMethod() {
        // No argument is sent from this side; the response alone carries the strategy.
        return getLoginService().getDegradedMethod();
    }

    @Override
    public Observable<LoginResponse> loginAssist(LoginUserVO loginUserVO) {
        // Maps onto the service's loginAssistResponse call.
        return getLoginService().loginAssistResponse(loginUserVO);
    }

    @Override
    public Observable<LoginResponse> checkDeviceYoda(LoginUserVO loginUserVO) {
        return getLoginService().chechDeviceYodaResponse(loginUserVO);
    }

    @Override
    public Observable<LoginWaysResponse> queryDefaultLoginWays() {
        return getLoginService().queryDefaultLoginWays();
    }

    @Override
    public Observable<LoginWaysResponse> queryLoginWays(String token) {
        // The token is forwarded as is; queryDefaultLoginWays is the variant without one.
        return getLoginService().queryLoginWays(token);
    }
}
