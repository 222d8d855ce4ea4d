/*
 * Adjusts ESC instruction settings for one printer brand. When the driver brand is
 * PROFESSION_OTHER and the device path starts with one of four fixed prefixes, the ESC instruction
 * set is limited to one copy and a maximum size of 32.
 */
package com.sankuai.erp.print.utils;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.CommonUtils;

/**
 * 职业打印机配置
 */
public class ProfessionUtil {

    /**
     * 设置职业打印机打印指令集(拼接)的最大长度，以及打印的份数
     */
    public static void applyProfessionSettings(String pkg, DriverParams driverParams, DriverInstructionSet driverInstructionSet) {
        if (matchesProfessionPath(pkg, driverParams)) {
            InstructionSet escInstructionSet = driverInstructionSet.getEscInstructionSet();
            escInstructionSet.setCopies(1);
            escInstructionSet.setMaxSize(32);
        }
    }

    private static boolean matchesProfessionPath(String pkg, DriverParams driverParams) {
        // The brand test comes first, so pkg is dereferenced only for that brand and must be
        // non-null in that case.
        return CommonUtils.isEqualNullSafe(driverParams.getBrand(), DriverBrand.PROFESSION_OTHER) &&
                (pkg.startsWith("/26728/1536") || pkg.startsWith("/1137/85") || pkg.startsWith("/26728/512") || pkg.startsWith("/26728/19796"));

    }
}
