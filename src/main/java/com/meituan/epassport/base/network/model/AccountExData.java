/*
 * Pairs a tag key with its value in a mutable bean. Both fields are stored as given, null
 * included, and the no-argument constructor leaves them null.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;
import java.io.Serializable;

/**
 * One extra tag shown with an account, as a key and a value.
 */
@Keep
public class AccountExData implements Serializable {
    private String tagKey;
    private String tagValue;

    public AccountExData() {
    }

    public AccountExData(String tagKey, String tagValue) {
        this.tagKey = tagKey;
        this.tagValue = tagValue;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

}
