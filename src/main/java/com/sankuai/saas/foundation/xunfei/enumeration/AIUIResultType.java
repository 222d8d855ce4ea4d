/*
 * Source-only string annotation that limits annotated values to the two result-type constants, IAT
 * and NLP. Lint checks these values, and nothing is kept at runtime.
 */
package com.sankuai.saas.foundation.xunfei.enumeration;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({AIUIResultType.IAT, AIUIResultType.NLP})
public @interface AIUIResultType {
    String IAT = "iat";
    String NLP = "nlp";
}
