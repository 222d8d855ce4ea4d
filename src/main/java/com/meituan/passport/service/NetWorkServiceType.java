package com.meituan.passport.service;

/**
 * The sign-in requests a host may supply its own service for (PassportServiceConfig).
 */
public enum NetWorkServiceType {
    TYPE_SMS_REQUEST_CODE,
    TYPE_SEND_SMS_CODE,
    TYPE_MOBILE_LOGIN,
    TYPE_VERIFY_LOGIN,
    TYPE_TICKET_LOGIN,
    TYPE_TICKET_LOGIN_CHECK,
    TYPE_REOPEN_LOGIN,
    TYPE_RETRIEVE_PASSWORD,
    TYPE_NEW_SSO_LOGIN
}
