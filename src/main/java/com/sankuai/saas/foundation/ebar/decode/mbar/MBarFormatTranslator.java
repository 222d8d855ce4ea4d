/*
 * Translates MBar format numbers into the module's own code-format numbers through tables filled
 * once in the static block. Each addMapping call stores the pair in both directions and tags the
 * MBar number with type 1 (for 64, 57, 0, 2 and 3) or type 2 (all others). toCodeFormat reads only
 * the forward table and returns -1 for any MBar number not registered.
 */
package com.sankuai.saas.foundation.ebar.decode.mbar;

import java.util.HashMap;
import java.util.Map;

/**
 * MBar 条码格式转换器
 *
 */
public class MBarFormatTranslator {
    private static final HashMap<Integer, Integer> FORMAT_TYPE_MAP = new HashMap<>();
    private static final Map<Integer, Integer> M_BAR_2_CODE_FORMAT = new HashMap<>();
    private static final Map<Integer, Integer> CODE_FORMAT_2_M_BAR = new HashMap<>();

    static {
        // 二维码
        addMapping(64, 1001);
        addMapping(57, 1002);
        addMapping(3, 1003);
        // 一维码
        addMapping(128, 2005);
        addMapping(39, 2007);
        addMapping(93, 2006);
        addMapping(38, 2008);
        addMapping(13, 2001);
        addMapping(8, 2002);
        addMapping(25, 2009);
        addMapping(10, 2010);
        addMapping(12, 2003);
        addMapping(9, 2004);
        // These three map to negative code formats that toCodeFormat returns unchanged, so a
        // negative result does not always mean the format was not found; only -1 does.
        addMapping(0, -1002);
        addMapping(1, -1003);
        addMapping(2, -1001);
    }

    private static void addMapping(int mbarFormat, int codeFormat) {
        M_BAR_2_CODE_FORMAT.put(mbarFormat, codeFormat);
        CODE_FORMAT_2_M_BAR.put(codeFormat, mbarFormat);

        // 确定类型
        boolean isQRCode = mbarFormat == 64 || mbarFormat == 57 || mbarFormat == 0 || mbarFormat == 2 || mbarFormat == 3;
        FORMAT_TYPE_MAP.put(mbarFormat, isQRCode ? 1 : 2);
    }

    public static int toCodeFormat(int mbarFormat) {
        Integer codeFormat = M_BAR_2_CODE_FORMAT.get(mbarFormat);
        return codeFormat != null ? codeFormat : -1;
    }
}
