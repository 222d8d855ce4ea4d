/*
 * Contract for the single-record store of the current account: profile fields, the access and
 * refresh tokens with their int time values, and the need-change flags. Each setter has a matching
 * getter of the same type. EPassportPersistUtil writes through the setters, then calls flush, and
 * clear from IDataStore empties the one record.
 */
package com.meituan.epassport.base.datastore;

import java.util.List;

/**
 * 用 户 鉴 权 信 息 表 ， 只 存 在 一 条 记 录
 */
public interface IAccountStore extends IDataStore {
    void setBizAcctId(int bizAcctId);

    void setLogin(String login);

    void setMaskMobile(String maskMobile);

    void setName(String name);

    void setContact(String contact);

    void setBgSources(List<Integer> bgSources);

    void setAccessToken(String accessToken);

    void setExpireIn(int expireIn);

    void setRefreshIn(int refreshIn);

    void setRefreshToken(String refreshToken);

    //是否需要变更登录名
    void setNeedChangeLogin(boolean needChangeLogin);

    //是否需要修改名字
    void setNeedChangeName(boolean needChangeName);

    //是否需要设置二次联系方式
    void setNeedChangeContact(boolean needChangeContact);

    //是否需要绑定手机号
    void setNeedBindMobile(boolean needBindMobile);

    //是否需要修改密码
    void setNeedChangePassword(boolean needChangePassword);

    // 客户端保存下次提醒修改密码标记
    void setNeedChangePasswordRemind(boolean needChangePasswordRemind);

    //两次登录名之间是否相同
    void setNeedChangeRepetition(boolean needChangeRepetition);

    boolean isNeedChangeLogin();

    boolean isNeedChangeName();

    boolean isNeedChangeContact();

    boolean isNeedBindMobile();

    boolean isNeedChangePassword();

    boolean isNeedChangeRepetition();

    boolean isNeedChangePasswordRemind();

    /**
     * EPassportPersistUtil rebuilds User and TokenBaseModel objects from these getters.
     */
    int getBizAcctId();

    String getLogin();

    String getMaskMobile();

    String getName();

    String getContact();

    List<Integer> getBgSources();

    String getAccessToken();

    int getExpireIn();

    String getRefreshToken();

    int getRefreshIn();
}
