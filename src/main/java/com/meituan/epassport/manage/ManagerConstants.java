/*
 * Shared intent extra keys, fragment tags, request codes and verification type names for the
 * account-management screens; sender and receiver must use the same value, so changing one affects
 * both sides.
 */
package com.meituan.epassport.manage;

/**
 * 常量类
 */
public class ManagerConstants {

    /**
     * Keys under which openModifyPasswordWithTips puts its two tip strings.
     */
    public static final String FIRST_TIPS = "first_tips";

    public static final String SECOND_TIPS = "second_tips";

    /**
     * Keys for the tips text passed to the device log and device manage screens.
     */
    public static final String DEVICE_LOG_TIPS = "device_log_tips";

    public static final String DEVICE_MANAGE_TIPS = "device_manage_tips";

    /**
     * Keys that carry an already-bound email and the getMaskLogin value to the bind-email screen.
     */
    public static final String EMAIL_NUM = "email_num";

    public static final String MASK_LOGIN = "mask_login";

    public static final int REQUEST_MODIFY_PASSWORD = 1069;
    public static final int REQUEST_MODIFY_PASSWORD_RESULT = 1070;

    public static final String FIND_MANAGER_ACCOUNT_FRAGMENT = "FindManagerAccountFragment";

    public static final String OPERATOR_AUTHENTICATION_FRAGMENT = "OperatorAuthenticationFragment";

    public static final String SUBMIT_QUALIFICATION_FRAGMENT = "SubmitQualificationFragment";

    public static final String CHECKING_FRAGMENT = "CheckingFragment";

    public static final String DD_APP_KEY = "DD_APP_KEY_PLACEHOLDER";

    public static final String FIND_ACCOUNT_MANAGER_FRAGMENT = "FindAccountManagerFragment";

    public static final String FIND_ACCOUNT_VERIFICATION_FRAGMENT = "FindAccountVerificationFragment";

    public static final String COMPANY_LEGAL_PERSON_FACE = "COMPANY_LEGAL_PERSON_FACE";

    public static final String COMPANY_LEGAL_PERSON_MOBILE = "COMPANY_LEGAL_PERSON_MOBILE";

    public static final String COMPANY_LEGAL_PERSON_TELICENSE = "COMPANY_LEGAL_PERSON_TELICENSE";

    public static final String COMPANY_AGENT_MOBILE = "COMPANY_AGENT_MOBILE";

    public static final String PERSONAL_LEGAL_PERSON_FACE = "PERSONAL_LEGAL_PERSON_FACE";

    public static final String PERSONAL_LEGAL_PERSON_MOBILE = "PERSONAL_LEGAL_PERSON_MOBILE";
}
