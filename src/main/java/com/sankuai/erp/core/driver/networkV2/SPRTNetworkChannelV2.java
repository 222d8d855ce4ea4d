/*
 * Reads this printer's hardware details over HTTP: it fetches /favicon.ico from the printer host
 * and scans the returned text for FactorID, ModelID and Mainver values. A result is cached in
 * hardWareInfo once set. A null return means the fetch or the ModelID lookup failed, and the next
 * call tries again.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.HttpUtils;
import com.sankuai.erp.core.utils.PrinterBrandUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;

/**
 * SPRT网络打印机通道，通过HTTP获取硬件信息
 */
public class SPRTNetworkChannelV2 extends NetworkChannelV2 {
    
    /**
     * 初始化网络通道对象
     *
     * @param puid                标识打印机唯一信息
     * @param connectionParameter 连接时所需参数
     * @param configWrapper
     * @param printerInstructions 打印指令集
     */
    public SPRTNetworkChannelV2(String puid, ConnectionParameter connectionParameter, DriverConfigWrapper configWrapper, InstructionSet printerInstructions) {
        super(puid, connectionParameter, configWrapper, printerInstructions);
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // 已经通过其他方式设置成功时，直接跳过
        if (hardWareInfo != null)return hardWareInfo;
        // The URL host is parsed from puid. An empty host returns hardWareInfo, which is null
        // here, because a set value has already returned above.
        String ip = PuidUtils.parseHost(puid, "");
        if (StringUtil.isEmpty(ip)) {
            return hardWareInfo;
        }
        String urlPath = "http://" + ip + "/favicon.ico";
        String hardWareInfoScript = HttpUtils.fetchUrlContent(urlPath);
        if (StringUtil.isEmpty(hardWareInfoScript)) {
            // Empty content returns null and leaves hardWareInfo unset, so the next call fetches
            // again.
            return null;
        }
        hardWareInfo = new DriverHardWareInfo();
        String manufacture = PrinterBrandUtils.extractBrandFromScript(hardWareInfoScript, "FactorID");
        hardWareInfo.setPuid(puid);
        String mac = NetworkUtil.getMacByIp(super.ip);
        hardWareInfo.setMac(mac);
        hardWareInfo.setBrandName(manufacture);
        // The brand name holds the FactorID text, while the custom brand name is set to the fixed
        // SPRT brand.
        hardWareInfo.setCustomBrandName(DriverBrand.SPRT.getBrand());
        String modelId = PrinterBrandUtils.extractBrandFromScript(hardWareInfoScript, "ModelID");
        hardWareInfo.setModelId(modelId);
        DriverType driverType = PuidUtils.detectDriverType(puid);
        hardWareInfo.setDriverType(driverType);
        // hardWareInfo is already assigned at this point. A missing ModelID clears it and returns
        // null, so the next call fetches again.
        if (StringUtil.isEmpty(modelId)) {
            hardWareInfo = null;
            return null;
        }
        String modelVersion = PrinterBrandUtils.extractBrandFromScript(hardWareInfoScript, "Mainver");
        hardWareInfo.setModelVersion(modelVersion);
        return hardWareInfo;
    }
}
