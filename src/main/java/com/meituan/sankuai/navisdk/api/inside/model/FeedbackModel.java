/*
 * Bundles an error text, an icon resource string and an issue type code, all set together by the
 * constructor and exposed as public mutable fields.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class FeedbackModel {
    public String errorText;
    public String iconRes;
    public int issueType;

    public FeedbackModel(String errorText, String iconRes, int issueType) {
        this.errorText = errorText;
        this.iconRes = iconRes;
        this.issueType = issueType;
    }
}
