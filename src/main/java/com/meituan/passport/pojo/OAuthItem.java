package com.meituan.passport.pojo;

/**
 * One more way to sign in that a sign-in page offers: its type, name and the text shown for it.
 */
public class OAuthItem {
    public String type;
    public String name;
    public String text;

    public OAuthItem(String type, String name, String text) {
        this.type = type;
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
