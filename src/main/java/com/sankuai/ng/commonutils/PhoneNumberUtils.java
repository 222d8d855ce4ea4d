/*
 * Formats a mobile number for display. 11-character text becomes three groups, with the middle
 * four replaced by "****" when isFuzzy is set. Empty text gives "-", and any other length is
 * returned unchanged.
 */
package com.sankuai.ng.commonutils;

public final class PhoneNumberUtils {
    private PhoneNumberUtils() {}

    private static final int PHONE_LENGTH = 11;

    /**
     * 对手机号进行打码，使用方式：{@code maskPhoneNumber(phone, true)}
     *
     * @param phone 除国际码+86外的手机号
     * @param isFuzzy 是否执行模糊化处理
     * @return 打码后的手机号
     */
    public static String maskPhoneNumber(String phone, boolean isFuzzy) {
        if (StringUtils.isEmpty(phone)) {
            return "-";
        } else if (phone.length() == PHONE_LENGTH) {
            return phone.substring(0, 3) + " " +
                (isFuzzy ? "****" : phone.substring(3, 7)) + " " +
                phone.substring(7);
        } else {
            return phone;
        }
    }
}
