/*
 * Immutable holder of three strings fixed at construction, with getters only and no no-argument
 * constructor; values, null included, are kept as passed.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

/**
 * The enterprise details of a qualification submission; sent as the "customerTO" JSON.
 */
@Keep
public class CustomerTo {

    private String name;

    private String legalPersonName;

    private String licenseNo;

    /**
     * The argument order is name, legal person, license number. Swapping two of the strings still
     * compiles.
     */
    public CustomerTo(String name, String legalPersonName, String licenseNo) {
        this.name = name;
        this.legalPersonName = legalPersonName;
        this.licenseNo = licenseNo;
    }

    public String getName() {
        return name;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public String getLicenseNo() {
        return licenseNo;
    }
}
