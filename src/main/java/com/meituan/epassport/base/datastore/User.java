/*
 * Holds the signed-in account as a plain serializable bean: account fields, the background sources
 * and the two tokens with their expireIn and refreshIn counts. It has no logic; each getter
 * returns exactly what its setter last stored.
 */
package com.meituan.epassport.base.datastore;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in account as stored on the device: account fields and tokens.
 */
public class User implements Serializable {
    private int bizAcctId;
    private String login;
    private String maskMobile;
    private String name;
    private String contact;
    /**
     * Stored and returned by reference, so changes the caller makes to the list show in this user.
     */
    private List<Integer> bgSources;
    private String accessToken;
    private String refreshToken;
    /**
     * Plain ints with no unit or range check here; they are stored exactly as given.
     */
    private int expireIn;
    private int refreshIn;

    /**
     * Every int field starts at 0 and every reference at null until its setter runs.
     */
    public User() {
    }

    public int getBizAcctId() {
        return bizAcctId;
    }

    public void setBizAcctId(int bizAcctId) {
        this.bizAcctId = bizAcctId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<Integer> getBgSources() {
        return bgSources;
    }

    public void setBgSources(List<Integer> bgSources) {
        this.bgSources = bgSources;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(int refreshIn) {
        this.refreshIn = refreshIn;
    }

}
