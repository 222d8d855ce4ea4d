/*
 * Thirty constants each pair an English and a Chinese display name with a dialling code held as
 * bare digits without a leading plus. The codes are not unique, so a code alone cannot lead back
 * to one constant.
 */
package com.meituan.ssologin.entity;

/**
 * 国际电话区号: English name, Chinese name and dialling code of each country or region offered
 * in the country code list.
 */
public enum InterCode {

    CN("China", "中国", "86"),
    HK("Hong Kong", "中国香港", "852"),
    MO("Macao", "中国澳门", "853"),
    TW("Taiwan", "中国台湾", "886"),
    /**
     * US and CA both carry code 1; values() returns the constants in this declared order, with CN
     * first.
     */
    US("United States", "美国", "1"),
    CA("Canada", "加拿大", "1"),
    GB("United Kingdom", "英国", "44"),
    FR("France", "法国", "33"),
    DE("Germany", "德国", "49"),
    IT("Italy", "意大利", "39"),
    ES("Spain", "西班牙", "34"),
    NL("Netherlands", "荷兰", "31"),
    RU("Russia", "俄罗斯", "7"),
    JP("Japan", "日本", "81"),
    KR("South Korea", "韩国", "82"),
    SG("Singapore", "新加坡", "65"),
    MY("Malaysia", "马来西亚", "60"),
    TH("Thailand", "泰国", "66"),
    VN("Vietnam", "越南", "84"),
    PH("Philippines", "菲律宾", "63"),
    ID("Indonesia", "印度尼西亚", "62"),
    IN("India", "印度", "91"),
    AU("Australia", "澳大利亚", "61"),
    NZ("New Zealand", "新西兰", "64"),
    BR("Brazil", "巴西", "55"),
    MX("Mexico", "墨西哥", "52"),
    AE("United Arab Emirates", "阿联酋", "971"),
    SA("Saudi Arabia", "沙特阿拉伯", "966"),
    ZA("South Africa", "南非", "27"),
    EG("Egypt", "埃及", "20");

    private final String en_name;

    private final String ch_name;

    private final String code;

    /**
     * Stores the three strings as given, with no check for null or format.
     */
    InterCode(String en_name, String ch_name, String code) {
        this.en_name = en_name;
        this.ch_name = ch_name;
        this.code = code;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getCh_name() {
        return ch_name;
    }

    /**
     * Digits only, such as "86" for CN, so any "+" must be added by the caller.
     */
    public String getCode() {
        return code;
    }
}
