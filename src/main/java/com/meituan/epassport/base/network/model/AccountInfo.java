/*
 * Mutable bean for a business account as the service describes it. Setters store what they receive
 * without checks. A default-built instance has id zero and null for every other field.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;
import java.io.Serializable;
import java.util.List;

/**
 * The business account: id, login name, display name, masked phone, contact and its business sources.
 */
@Keep
public class AccountInfo implements Serializable {
    private int id;
    private String login;
    private String name;
    /**
     * Holds already-masked text for display; this class does no masking of its own.
     */
    private String maskMobile;
    private String contact;
    /**
     * The setter keeps the caller's list reference and the getter returns that same list, so a
     * change through either side shows in this object.
     */
    private List<Integer> bgSources;

    public AccountInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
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

}
