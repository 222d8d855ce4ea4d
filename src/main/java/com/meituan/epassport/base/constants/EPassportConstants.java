/*
 * Builds the localized country-code list for the mobile-number dropdown and holds other SDK-wide
 * constants: code types, intent keys, third-party type names and error codes. mobileDropModels is
 * built once when the class loads and is replaced as a whole by refreshMobileDropModels. A list
 * that a caller already holds keeps its old labels after a refresh.
 */
package com.meituan.epassport.base.constants;

import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EPassportConstants {

    /**
     * The field is public and non-final, and only refreshMobileDropModels reassigns it. Every list
     * assigned to it is unmodifiable.
     */
    public static List<MobileDropModel> mobileDropModels = createMobileDropModels();

    /**
     * The lock is on the class object, so concurrent builds run one at a time. The assignment in
     * refreshMobileDropModels happens outside this lock. Each entry holds a label from
     * EpassportTextUtils.translate (a key plus a Chinese fallback), the code string and the
     * numeric code. The list order is the display order.
     */
    public static synchronized List<MobileDropModel> createMobileDropModels() {
        List<MobileDropModel> list = new ArrayList<>();
        // DEFAULT_INTER_CODE here is this class's own public constant, 86, not the private one in
        // BizConstants.
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_86_china", "+86 中国"), "+86", DEFAULT_INTER_CODE));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_65_singapore", "+65 新加坡"), "+65", 65));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_852_hong_kong_china", "+852 中国香港"), "+852", 852));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_853_macau_china", "+853 中国澳门"), "+853", 853));
        // The USA and Canada entries share "+1" and 1, so the numeric code or the code string
        // alone does not identify a single entry.
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_1_USA", "+1 美国"), "+1", 1));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_1_Canada", "+1 加拿大"), "+1", 1));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_44_United_Kingdom_JayE", "+44 英国"), "+44", 44));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_60_malaysia", "+60 马来西亚"), "+60", 60));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_61_Australia", "+61 澳大利亚"), "+61", 61));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_62_indonesia", "+62 印度尼西亚"), "+62", 62));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_63_philippines", "+63 菲律宾"), "+63", 63));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_64_New_Zealand", "+64 新西兰"), "+64", 64));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_66_thailand", "+66 泰国"), "+66", 66));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_81_japan", "+81 日本"), "+81", 81));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_82_korea", "+82 韩国"), "+82", 82));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_84_vietnam", "+84 越南"), "+84", 84));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_886_taiwan_china", "+886 中国台湾"), "+886", 886));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_971_United_Arab_Emirates", "+971 阿拉伯联合酋长国"), "+971", 971));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_7_Russia", "+7 俄罗斯"), "+7", 7));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_33_France", "+33 法国"), "+33", 33));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_55_Brazil", "+55 巴西"), "+55", 55));
        list.add(new MobileDropModel(EpassportTextUtils.translate("ep_sdk_91_India", "+91 印度"), "+91", 91));

        // The wrapper is read-only, so add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableList(list);
    }

    /**
     * Rebuilds every entry so the labels pick up the current results of translate. The new list
     * replaces the field in a single assignment.
     */
    public static void refreshMobileDropModels() {
        mobileDropModels = createMobileDropModels();
    }

    // 默认国际号码
    public static final int DEFAULT_INTER_CODE = 86;

    public static final String CODE_TYPE_SMS = "SMS";
    public static final String CODE_TYPE_VOICE = "VOICE";

    public static final String EPASSPORT_HOOK = "epassport_hook";

    public static final String EPASSPORT = "epassport";

    /*-----------------------------------Intent信息-----------------------------------*/
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;

    /**
     * Intent Key
     */
    public static final String INTENT_KEY_ACCOUNT_INFO = "INTENT_KEY_ACCOUNT_INFO";
    public static final String INTENT_KEY_ACCOUNT_TOKEN = "INTENT_KEY_ACCOUNT_TOKEN";

    /**
     * 默认
     */
    public static final String THIRDPARTY_DEFAULT = "THIRDPARTY_DEFAULT";
    /**
     * 微信
     */
    public static final String THIRDPARTY_WX = "THIRDPARTY_WX";
    /**
     * 国籍类型
     */
    public static final String THIRDPARTY_NATION = "THIRDPARTY_NATION";

    /*-----------------------------------错误码-----------------------------------*/
    public static final int ERROR_CODE_3001 = 3001;
    public static final int ERROR_CODE_3009 = 3009;
    public static final int ERROR_CODE_3011 = 3011;
    public static final int ERROR_CODE_3012 = 3012;
    public static final int ERROR_CODE_3013 = 3013;
    public static final int ERROR_CODE_5001 = 5001;
    /**
     * 400 is the standard HTTP Bad Request status.
     */
    public static final int HTTP_BAD_REQUEST = 400;
}
