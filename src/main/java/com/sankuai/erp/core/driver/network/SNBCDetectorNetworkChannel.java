/*
 * Supplies the SNBC channel's hardware info and status decoding. For NSD-type or private
 * single-segment puids, hardware info comes from the NsdManager discovery record. When that record
 * is missing, or the puid is of another kind, the base query answers. parseDriverStatus decodes a
 * three-byte status reply with the same precedence as SNBCNetworkTransmitter.parseStatus.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

class SNBCDetectorNetworkChannel extends DetectorNetworkChannel {

    private static final Logger logger = LoggerFactory.getLogger(SNBCDetectorNetworkChannel.class.getSimpleName());

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        if (DriverType.NSD_DRIVER == PuidUtils.detectDriverType(puid)
                || PuidUtils.isPrivateProtoSingleSegment(puid)) {
            // A null record falls through to the base-class query.
            NetworkPrintInfo printInfo = NsdManager.getPrintInfoByPuid(puid);
            if (printInfo != null) {
                DriverHardWareInfo dhi = new DriverHardWareInfo();
                // The puid field is set from the discovered record's ip, while the MAC is looked
                // up from this channel's own ip field.
                dhi.setPuid(printInfo.getIp());
                dhi.setMac(NetworkUtil.getMacByIp(ip));
                DriverModel model = printInfo.getDriverModel();
                // Missing model or brand data still returns the partly filled info rather than
                // null.
                if (model == null) {
                    return dhi;
                }
                dhi.setModelId(model.getModel());
                DriverBrand brand = model.getBrand();
                if (brand == null) {
                    return dhi;
                }
                dhi.setBrandName(brand.getBrand());
                // Both the brand name and the custom brand name receive the same value.
                dhi.setCustomBrandName(brand.getBrand());
                return dhi;
            }
        }
        return super.queryDriverHardWareInfo();
    }

    @SuppressWarnings("all")
    @Override
    protected DriverStatus parseDriverStatus(byte[] printerStatus) {
        // A null reply means DISCONNECT. Byte 0 bit 6 and byte 1 bit 4 return at once, and the
        // other bits overwrite the result in order. With byte 0 bits 4 and 7 set, OFFLINE is
        // replaced by RECOVERABLE_ERROR. A non-null array needs at least three bytes.
        DriverStatus finalDriverStatus = DriverStatus.OK;
        if (printerStatus == null) {
            return DriverStatus.DISCONNECT;
        }
        if (ByteUtil.isBitOne(printerStatus[0], 4)) {
            finalDriverStatus = DriverStatus.OFFLINE;
        }

        if (ByteUtil.isBitOne(printerStatus[0], 6)) {
            finalDriverStatus = DriverStatus.OPEN_BOX;
            return finalDriverStatus;
        }

        if (ByteUtil.isBitOne(printerStatus[0], 7)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 4)) {
            finalDriverStatus = DriverStatus.CUT_ERROR;
            return finalDriverStatus;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 6)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 7)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        // Both bits must be set. One of them alone leaves the earlier result.
        if (ByteUtil.isBitOne(printerStatus[2], 3) && ByteUtil.isBitOne(printerStatus[2], 4)) {
            return DriverStatus.MISS_PAPER;
        }

        return finalDriverStatus;
    }

    SNBCDetectorNetworkChannel(String puid, ConnectionParameter parameter) {
        super(puid, parameter);
    }

    @Override
    protected Logger createLogger() {
        return logger;
    }
}
