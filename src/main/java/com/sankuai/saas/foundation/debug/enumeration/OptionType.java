/*
 * Four int option-kind constants held in an annotation that is kept only in source.
 */
package com.sankuai.saas.foundation.debug.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OptionType {

    int GROUP = 0;
    int TEXT = 1;
    int SWITCH = 2;
    int INPUT = 3;
}
