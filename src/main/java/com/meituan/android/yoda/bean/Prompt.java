package com.meituan.android.yoda.bean;

/**
 * What a complete-info page shows of the user's data before asking for the rest (the page data's
 * "prompt"): the bound mobile number or the real name, masked with "*" where the user fills in the
 * rest, and the page's message.
 */
public class Prompt {
    public String mobile;
    public String name;
    public String message;
    /** The merchant trade number page: how the order was paid, when, its number, and how many other orders may be asked for. */
    public String paytype;
    public String paydate;
    public String payno;
    public int remaincount;
    /** The identity-app page: the organisation and app the identity app authenticates for, and the page's own texts. */
    public String orgId;
    public String appId;
    public CustomHint customHint;
}
