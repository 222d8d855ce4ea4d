package com.meituan.passport.pojo;

/**
 * A phone number and its country code (e.g. "86").
 */
public class Mobile {
    public String number;
    public String countryCode;

    public Mobile(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }
}
