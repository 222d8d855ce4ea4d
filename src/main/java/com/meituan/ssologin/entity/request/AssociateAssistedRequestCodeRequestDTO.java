/*
 * Carries only the account and the client id; both are set once in the constructor and cannot
 * change.
 */
package com.meituan.ssologin.entity.request;

/**
 * 协助认证票据请求.
 */
public class AssociateAssistedRequestCodeRequestDTO {

    /** 帐号 */
    private String account;

    /** 接入方clientId */
    private String clientId;

    public AssociateAssistedRequestCodeRequestDTO(String account, String clientId) {
        this.account = account;
        this.clientId = clientId;
    }
}
