/*
 * Source-retained annotation that declares no constants or members.
 */
package com.sankuai.saas.foundation.xunfei.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AIUIMsgType {
}
