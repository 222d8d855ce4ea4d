/*
 * Network V2 channel that fills in hardware info from the NsdManager record for puids of the NSD
 * driver type with a single-segment private-protocol form. Other puids, or an NSD puid with no
 * record, fall back to the parent's query.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.PuidUtils;

public class MTNetworkChannelV2 extends NetworkChannelV2 {
    public MTNetworkChannelV2(String puid, ConnectionParameter connectionParameter, DriverConfigWrapper configWrapper,
                              InstructionSet instructionSet) {
        super(puid, connectionParameter, configWrapper, instructionSet);
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // The first result built here is cached and returned on every later call, even when only
        // partly filled.
        if (hardWareInfo != null) {
            return hardWareInfo;
        }
        // 仅对 NSD 驱动类型的 puid 从 NsdManager 获取信息
        if (DriverType.NSD_DRIVER != PuidUtils.detectDriverType(puid) || !PuidUtils.isPrivateProtoSingleSegment(puid)) {
            return super.queryDriverHardWareInfo();
        }
        NetworkPrintInfo networkPrintInfo = NsdManager.getPrintInfoByPuid(puid);
        if (networkPrintInfo == null) {
            return super.queryDriverHardWareInfo();
        }
        this.hardWareInfo = new DriverHardWareInfo();
        // The puid field holds the IP from the NSD record, while the MAC is looked up from the
        // channel's current ip field.
        this.hardWareInfo.setPuid(networkPrintInfo.getIp());
        this.hardWareInfo.setMac(NetworkUtil.getMacByIp(this.ip));
        DriverModel driverModel = networkPrintInfo.getDriverModel();
        // Without a model or brand, the info is returned and cached with those fields empty; the
        // driver type is set only when a brand is present.
        if (driverModel == null) {
            return this.hardWareInfo;
        }
        this.hardWareInfo.setModelId(driverModel.getModel());
        DriverBrand driverBrand = driverModel.getBrand();
        if (driverBrand == null) {
            return this.hardWareInfo;
        }
        this.hardWareInfo.setBrandName(driverBrand.getBrand());
        this.hardWareInfo.setCustomBrandName(driverBrand.getBrand());
        this.hardWareInfo.setDriverType(PuidUtils.detectDriverType(puid));
        return this.hardWareInfo;
    }
}
