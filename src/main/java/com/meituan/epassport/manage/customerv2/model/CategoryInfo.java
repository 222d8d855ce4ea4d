/*
 * Carries the category data for account recovery: mode strings for company and for person
 * accounts, the legal person's name, and a flag for hiding legal-person info. The verification
 * fragment reads all of it to build its option list.
 */
package com.meituan.epassport.manage.customerv2.model;

import androidx.annotation.Keep;

@Keep
public class CategoryInfo {

    /**
     * Mode strings such as COMPANY_LEGAL_PERSON_MOBILE. Modes the fragment has no labels for are
     * dropped there, and a null or empty array gives no options.
     */
    private String[] company;
    private String[] person;
    private boolean hideLegalPersonInfo;//是否隐藏法人信息
    private String legalPersonName;

    public String[] getCompany() {
        return company;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public String[] getPerson() {
        return person;
    }

    public boolean isHideLegalPersonInfo() {
        return hideLegalPersonInfo;
    }

    public void setCompany(String[] company) {
        this.company = company;
    }

    public void setHideLegalPersonInfo(boolean hideLegalPersonInfo) {
        this.hideLegalPersonInfo = hideLegalPersonInfo;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public void setPerson(String[] person) {
        this.person = person;
    }
}
