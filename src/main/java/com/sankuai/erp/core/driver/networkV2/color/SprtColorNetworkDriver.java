/*
 * Builds a colour network driver on top of the SPRT network driver. A factory puts a freshly
 * configured ESC instruction set into the parameters, and the job builder is replaced with one
 * whose processor comes from SprtColorDriverUtil.
 */
package com.sankuai.erp.core.driver.networkV2.color;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.networkV2.SPRTNetworkDriverV2;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.color.SprtColorDriverUtil;

/**
 * 功能描述：思普锐特Sprt网络彩印驱动<br>
 */
public class SprtColorNetworkDriver extends SPRTNetworkDriverV2 {
    /**
     * 创建SPRT指令集驱动
     *
     * @param puid          打印机唯一标识
     * @param params        驱动参数
     * @param param 驱动参数
     * @return {@link SprtColorNetworkDriver}
     */
    public static SprtColorNetworkDriver create(String puid, DriverParams params, DriverParameter param) {
        //设置SPRTESC的debug模式
        params.setInstructionSet(new CommonEscInstrutionSet());
        // These settings go onto the new instruction set held by the caller's params, which are
        // changed in place and then handed to the constructor.
        params.getInstructionSet().setCopies(5);
        params.getInstructionSet().setDebug(true);
        params.getInstructionSet().setMaxSize(32);
        return new SprtColorNetworkDriver(puid, params, param);
    }


    public SprtColorNetworkDriver(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        // The processor is built from whatever instruction set params holds at this point, with
        // null for both remaining arguments.
        return new CommonJobBuilder(records, SprtColorDriverUtil.createJobProcessor(params.getInstructionSet(), null, null));
    }
}
