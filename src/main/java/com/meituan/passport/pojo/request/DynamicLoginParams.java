package com.meituan.passport.pojo.request;

/**
 * Sign-in with a phone number and the SMS code sent to it.
 */
public class DynamicLoginParams extends MobileParams {
}
