/*
 * Shared constants for the account bundle: message keys and actions, log tags, config keys and SDK
 * settings, with loginUri read by TrantorAccountServiceImpl as the default login route when Horn
 * has no value.
 */
package com.sankuai.saas.biz.account.trantor;

public class Constants {
    public static final String appKey = "app";
    public static final String accountKey = "account";
    public static final String loginAction = "login";
    public static final String logoutAction = "logout";
    public static final int bizCode = 86;
    /**
     * Unlike the fields around them, these four are not final and can be reassigned at runtime.
     */
    public static String appScheme = "YOUR_APP_ID";
    public static String appSecret = "YOUR_APP_SECRET";
    public static String sdkKey = "YOUR_SDK_KEY";
    public static String loginUri = "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopaiAccount&mrn_component=login&__adjustStack=true";
    // tag
    public static final String baseTag = "base";
    public static final String entryTag = "entry";
    public static final String loginTag = "login";
    public static final String logoutTag = "logout";
    public static final String userConfigKey = "user_config";
    public static final String switchStoreKey = "switch_store";
    public static final String deleteStoreKey = "delete_store";
}
