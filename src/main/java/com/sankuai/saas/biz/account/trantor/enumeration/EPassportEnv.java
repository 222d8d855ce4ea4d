/*
 * Source-retained int constants for EPassport SDK environments; resolveEnv picks one to pass to
 * EPassportSdkManager.setEnv.
 */
package com.sankuai.saas.biz.account.trantor.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EPassportEnv {

    int BETA = 0;

    int TEST = 1;

    int DEV = 2;

    int STAGE = 3;

    int RELEASE = 4;
}
