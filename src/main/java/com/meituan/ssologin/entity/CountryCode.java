package com.meituan.ssologin.entity;

/**
 * 国家/地区区号列表中的一项, with the first pinyin letter of its Chinese name for indexing.
 */
public class CountryCode {

    /** 英文名 */
    private String en;

    /** 中文名 */
    private String zh;

    /** 国际区号 */
    private String code;

    /** 中文名拼音首字母 */
    private String pyFirst;

    public CountryCode(String en, String zh, String code, String pyFirst) {
        this.en = en;
        this.zh = zh;
        this.code = code;
        this.pyFirst = pyFirst;
    }

    public String getEn() {
        return en;
    }

    public String getZh() {
        return zh;
    }

    public String getCode() {
        return code;
    }

    public String getPyFirst() {
        return pyFirst;
    }
}
