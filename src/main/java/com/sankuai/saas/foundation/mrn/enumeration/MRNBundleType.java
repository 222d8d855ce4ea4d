/*
 * Int constants, kept only in source, that mark a bundle as a sub bundle (0) or a main bundle (1).
 */
package com.sankuai.saas.foundation.mrn.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MRNBundleType {
  int SUB_BUNDLE = 0; //子包
  int MAIN_BUNDLE = 1; //主包
}
