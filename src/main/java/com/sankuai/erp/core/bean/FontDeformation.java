/*
 * Names the combinations of emphasis (B), double height (H) and double width (W), with D as the
 * plain code. fromFont resolves user strings to these constants regardless of letter order or
 * case.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum FontDeformation {

    DEFAULT("D"),
    EMPHASIZED("B"),
    DWDH("HW"),
    DWDH_EMPHASIZED("BHW"),
    DH("H"),
    DH_EMPHASIZED("BH"),
    DW("W"),
    DW_EMPHASIZED("BW");

    private String font;
    /**
     * Filled in the static block rather than in the constructor, because static fields initialize
     * after the enum constants and this map is still null while the constructors run.
     */
    private static final Map<String, FontDeformation> font_Map = new ConcurrentHashMap<>();

    static {
        FontDeformation[] fonts = FontDeformation.values();
        for (FontDeformation fontDeformation : fonts
        ) {

            font_Map.put(fontDeformation.font, fontDeformation);
        }
    }

    FontDeformation(String font) {
        this.font = font;
    }

    /**
     * 将字体字符串转大写并排序后，查表获取FontDeformation枚举类型
     *
     * @param font 输入字体字符串
     */
    public static FontDeformation fromFont(String font) {
        // Upper-casing and then sorting makes case and letter order irrelevant: "wh" becomes "HW"
        // (DWDH) and "wbh" becomes "BHW". Repeated or unknown letters, such as "BB", find no key
        // and give DEFAULT.
        if (StringUtil.isEmpty(font)) {
            return DEFAULT;
        }
        char[] data = font.toUpperCase().toCharArray();
        Arrays.sort(data);
        font = new String(data);
        if (font_Map.containsKey(font)) {
            return font_Map.get(font);
        }
        return DEFAULT;
    }

    public String getFont() {
        return font;
    }
}
