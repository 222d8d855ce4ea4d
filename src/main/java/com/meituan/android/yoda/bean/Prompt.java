package com.meituan.android.yoda.bean;

/**
 * What a complete-info page shows of the user's data before asking for the rest (the page data's
 * "prompt"): the bound mobile number, masked with "*" where the user fills in the digits.
 */
public class Prompt {
    public String mobile;
}
