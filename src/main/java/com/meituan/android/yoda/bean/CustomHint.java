package com.meituan.android.yoda.bean;

/**
 * The texts a page's prompt may give in place of its own: the page title and the guide's title
 * and content.
 */
public class CustomHint {
    public String pageTitle;
    public String operationHint;
    public String infoHint;
}
