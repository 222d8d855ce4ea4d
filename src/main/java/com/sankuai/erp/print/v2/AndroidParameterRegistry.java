/*
 * Declares printer driver parameter sets as annotated interface constants: each field is null, and
 * its annotations carry the data. @Type names the driver type, @Driver lists the models the entry
 * covers, and the optional InstructionParams, BitmapParams and ConnectionParams give buffer sizes,
 * intervals and timeouts. An entry leaves out any annotation it does not set; for example, the S12
 * serial entry sets only transmitJobInterval, and the MTS4S entry sets no ConnectionParams.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.registry.BitmapParams;
import com.sankuai.erp.core.registry.ConnectionParams;
import com.sankuai.erp.core.registry.Driver;
import com.sankuai.erp.core.registry.InstructionParams;
import com.sankuai.erp.core.registry.ParameterRegistry;
import com.sankuai.erp.core.registry.PrinterRegistry;
import com.sankuai.erp.core.registry.Type;

/**
 * Some models appear under more than one type: VELLEREL and VELLEREL_APOS_A8 are listed in both
 * the BLUETOOTH and VELLEREL entries. So the driver type, not the model alone, decides which entry
 * applies. Buffer sizes are written as products, e.g. 5 * 1024 = 5120, 16 * 1024 = 16384 and 100 *
 * 1024 = 102400. Sunmi sets its package and bitmap intervals to 0 explicitly.
 */
@PrinterRegistry
public interface AndroidParameterRegistry extends ParameterRegistry {


    /**
     * S12/S23/S25/S26打印机模型
     * 串口
     */
    @Type(DriverType.SERIAL)
    @Driver(model = {DriverModel.S12, DriverModel.S23, DriverModel.S25, DriverModel.S26, DriverModel.Sb_OTHER})
    @ConnectionParams(transmitJobInterval = 100)
    DriverParameter serialS12Parameters = null;

    /**
     * TELPO/MTDP打印机模型
     * 串口
     */
    @Type(DriverType.SERIAL)
    @Driver(model = {DriverModel.TELPO_618A, DriverModel.MTDP_618A, DriverModel.TELPO_619A, DriverModel.MTDP_619A,
            DriverModel.TELPO_650, DriverModel.TELPO_650_mt1, DriverModel.TELPO_OTHER})
    @InstructionParams(buffer = 512, transmitPackageInterval = 500)
    @ConnectionParams(transmitJobInterval = 100)
    DriverParameter serialTelpoParameters = null;

    /**
     * 蓝牙通用配置
     */
    @Type(DriverType.BLUETOOTH)
    @Driver(model = {DriverModel.OTHER, DriverModel.VELLEREL, DriverModel.VELLEREL_APOS_A8})
    @InstructionParams(buffer = 5 * 1024, transmitPackageInterval = 10)
    @BitmapParams(buffer = 5 * 1024)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 10)
    DriverParameter bluetoothGenericParameters = null;

    /**
     * 商米
     */
    @Type(DriverType.SUNMI)
    @Driver(model = {DriverModel.SUNMI_T1, DriverModel.SUNMI_V1, DriverModel.SUNMI_P2, DriverModel.SUNMI_V1s_G,
            DriverModel.SUNMI_V1s, DriverModel.SUNMI_L1531, DriverModel.SUNMI_L1531_D, DriverModel.SUNMI_T2,
            DriverModel.SUNMI_OTHER})
    @InstructionParams(buffer = 16 * 1024, transmitPackageInterval = 0)
    @BitmapParams(buffer = 16 * 1024, transmitBitmapInterval = 0)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 50)
    DriverParameter sunmiParameters = null;


    /**
     * ACR
     */
    @Type(DriverType.ACR)
    @Driver(model = {DriverModel.ACR_2, DriverModel.ACR_OTHER})
    @ConnectionParams(transmitJobInterval = 100)
    DriverParameter acrParameters = null;

    /**
     * MT S4S/S4Sp 打印机型号
     */
    @Type(DriverType.MTS4S)
    @Driver(model = {DriverModel.MT_S4S, DriverModel.MT_S4Sp})
    @InstructionParams(buffer = 100 * 1024, transmitPackageInterval = 1000)
    @BitmapParams(buffer = 100 * 1024, transmitBitmapInterval = 1000)
    DriverParameter mtS4sParameters = null;

    /**
     * MT S4MINI/L4 打印机型号
     */
    @Type(DriverType.MTServiceDriver)
    @Driver(model = {DriverModel.MT_S4MINI, DriverModel.MT_L4})
    @InstructionParams(buffer = 100 * 1024, transmitPackageInterval = 1000)
    @BitmapParams(buffer = 100 * 1024, transmitBitmapInterval = 1000)
    DriverParameter mtServiceParameters = null;


    /**
     * 联迪配置
     */
    @Type(DriverType.VELLEREL)
    @Driver(model = {DriverModel.VELLEREL, DriverModel.VELLEREL_APOS_A8, DriverModel.VELLEREL_OTHER})
    @InstructionParams(buffer = 100 * 1024)
    @BitmapParams(buffer = 100 * 1024)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 50)
    DriverParameter vellerelParameters = null;

    /**
     * Centerm K9
     */
    @Type(DriverType.CENTERM_PRINTER)
    @Driver(model = {DriverModel.CENTERM_K9})
    @InstructionParams(buffer = 100 * 1024)
    @BitmapParams(buffer = 100 * 1024)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 50)
    DriverParameter centermK9Parameters = null;

}
