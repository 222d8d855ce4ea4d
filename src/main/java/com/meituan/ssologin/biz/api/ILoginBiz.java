/*
 * Contract for the steps a client drives to log in: fetching an encryption key, password login
 * with or without a captcha token, account channel lookup, Yoda codes and result checks, remote
 * assistance codes, account lists and switching, sub-account and to-do checks, the degradation
 * strategy and the available login ways. Several calls pass a RiskRuleLoginContext along with the
 * account or mobile. Each call returns an RxJava Observable, so results and errors reach the
 * caller only through its subscription.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

public interface ILoginBiz {

    /**
     * 获取加密秘钥
     */
    Observable<EncryptionKeyResponse> getEncryptionKey2(String account, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 账号密码登录
     */
    Observable<LoginResponse> pwdLogin2(String account, String password, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 获取 yoda code
     */
    Observable<YodaCodeResponse> getYodaCode(String mobile, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 校验远程协助码
     */
    Observable<AssociateAssistedRequestCodeResponseVO> checkAssisted2(String account);

    /**
     * 获取对应账号渠道信息 RPC调用
     */
    Observable<AccountChannelResponseVO> getAccountChannelInfo2(String account, String accountType, String captchaToken, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 密码登录 带 captcha token
     * @param captchaToken 图片验证码 captchaToken
     */
    Observable<LoginResponse> pwdLoginWithExtra(String account, String randomNum, String captchaToken, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 切换账号接口
     */
    Observable<LoginResponse> changeAccount(AccountListRequestDTO accountListRequestDTO);

    /**
     * 校验子账号信息
     */
    Observable<LoginResponse> checkThirdLogin(AccountChannelLoginRequest accountChannelLoginRequest);

    /**
     * 校验待办信息
     */
    Observable<LoginResponse> checkTodoLogin(CheckTodoRequest checkTodoRequest);

    /**
     * 获取账号列表
     */
    Observable<AccountListResponse> getAccountList(AccountListRequestDTO accountListRequestDTO);

    /**
     * 校验后端网关风控策略
     */
    Observable<DegradedResponse> getDegradedMethod();

    /**
     * 业务方降级方案风控策略
     */
    Observable<LoginResponse> checkDeviceYoda(LoginUserVO loginUserVO);

    /**
     * 校验闪动结果
     */
    Observable<LoginResponse> checkYodaResponse(LoginUserVO loginUserVO);

    /**
     * 授权校验闪动结果
     */
    Observable<LoginResponse> loginAssist(LoginUserVO loginUserVO);

    /**
     * Asks for the login ways without any token, unlike queryLoginWays.
     */
    Observable<LoginWaysResponse> queryDefaultLoginWays();

    /**
     * Asks for the login ways that apply to the given token.
     */
    Observable<LoginWaysResponse> queryLoginWays(String token);

}
