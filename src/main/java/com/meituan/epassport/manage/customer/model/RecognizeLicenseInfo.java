package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 营业执照识别结果：企业名称、法人、执照编号
 */
@Keep
public class RecognizeLicenseInfo implements Serializable {
    private String name;
    private String legalPerson;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
