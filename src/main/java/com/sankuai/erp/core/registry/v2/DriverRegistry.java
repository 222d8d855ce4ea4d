package com.sankuai.erp.core.registry.v2;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.EscFontInstructionSet;
import com.sankuai.erp.core.parser.instruction.GeneralInstructionSet;
import com.sankuai.erp.core.parser.instruction.MTInstructionSet;
import com.sankuai.erp.core.parser.instruction.MTLPCTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.SNBCEscInstructionSet;

/**
 * <p>
 * 注册表配置
 */
@PrinterRegistryV2
public interface DriverRegistry {

    /** 网口ESC：EPSON、其它品牌 */
    @Driver(brands = {DriverBrand.EPSON, DriverBrand.OTHER})
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(transmitPackageInterval = 50)
    @ConnectionParams(monitorInterval = 5000, transmitJobInterval = 10)
    @BitmapParams
    @FontWidthParams
    @InstructionSet(instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet networkEscGeneralEpsonOther = null;

    /** 网口TSPL：EPSON、其它品牌 */
    @Driver(brands = {DriverBrand.EPSON, DriverBrand.OTHER})
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(transmitPackageInterval = 50)
    @ConnectionParams(monitorInterval = 5000, transmitJobInterval = 10)
    @BitmapParams
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplGeneralEpsonOther = null;

    /** 网口ESC：MTDP、MT80、MTPRT */
    @Driver(brands = {DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT})
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER, DriverType.PRIVATE_PROTO}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(transmitPackageInterval = 50, buffer = 20000)
    @ConnectionParams
    @BitmapParams(buffer = 20000)
    @FontWidthParams
    @InstructionSet(instructionSet = MTInstructionSet.class)
    DriverInstructionSet networkEscMtPrinters = null;

    /** 网口TSPL：MTDP、MT80、MTPRT */
    @Driver(brands = {DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT})
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(transmitPackageInterval = 50, buffer = 20000)
    @ConnectionParams
    @BitmapParams(buffer = 20000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplMtPrinters = null;

    /** 网口ESC：GPrinter */
    @Driver(brands = DriverBrand.GPrinter)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(transmitPackageInterval = 50, buffer = 20000)
    @ConnectionParams
    @BitmapParams(buffer = 20000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonEscInstrutionSet.class)
    DriverInstructionSet networkEscGPrinter = null;

    /** 网口TSPL：GPrinter */
    @Driver(brands = DriverBrand.GPrinter)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(transmitPackageInterval = 50, buffer = 20000)
    @ConnectionParams
    @BitmapParams(buffer = 20000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplGPrinter = null;

    /** 网口ESC：RP */
    @Driver(brands = DriverBrand.RP)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 450)
    @ConnectionParams(transmitJobInterval = 500)
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 100)
    @FontWidthParams
    @InstructionSet(instructionSet = EscFontInstructionSet.class)
    DriverInstructionSet networkEscRp = null;

    /** 网口TSPL：RP */
    @Driver(brands = DriverBrand.RP)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(buffer = 450)
    @ConnectionParams(transmitJobInterval = 500)
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 100)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplRp = null;

    /** 网口ESC：XPrinter */
    @Driver(brands = DriverBrand.XPrinter)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 3000)
    @ConnectionParams(transmitJobInterval = 1000)
    @BitmapParams(buffer = 3000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonEscInstrutionSet.class)
    DriverInstructionSet networkEscXPrinter = null;

    /** 网口TSPL：XPrinter */
    @Driver(brands = DriverBrand.XPrinter)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(buffer = 3000)
    @ConnectionParams(transmitJobInterval = 600)
    @BitmapParams(buffer = 3000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplXPrinter = null;

    /** 网口ESC：SNBC */
    @Driver(brands = DriverBrand.SNBC)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams(buffer = 5000)
    @FontWidthParams
    @InstructionSet(instructionSet = SNBCEscInstructionSet.class)
    DriverInstructionSet networkEscSnbc = null;

    /** 网口TSPL：SNBC */
    @Driver(brands = DriverBrand.SNBC)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams(buffer = 5000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplSnbc = null;

    /** 网口ESC：SPRT */
    @Driver(brands = DriverBrand.SPRT)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(transmitPackageInterval = 50)
    @ConnectionParams(monitorInterval = 5000, transmitJobInterval = 10)
    @BitmapParams
    @FontWidthParams
    @InstructionSet(instructionSet = CommonEscInstrutionSet.class)
    DriverInstructionSet networkEscSprt = null;

    /** 网口TSPL：SPRT */
    @Driver(brands = DriverBrand.SPRT)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.NSD_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(transmitPackageInterval = 50)
    @ConnectionParams(monitorInterval = 5000, transmitJobInterval = 10)
    @BitmapParams
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet networkTsplSprt = null;


    /** USB ESC：MTPRT、MTDP、MT80 */
    @Driver(brands = {DriverBrand.MTPRT, DriverBrand.MTDP, DriverBrand.MT80})
    @Type(driverTypes = {DriverType.USB, DriverType.WIN_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = MTInstructionSet.class)
    DriverInstructionSet usbWinEscMtPrinters = null;

    /** USB ESC：GPrinter、SPRT、EPSON、XPrinter */
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.SPRT, DriverBrand.EPSON, DriverBrand.XPrinter})
    @Type(driverTypes = {DriverType.USB, DriverType.WIN_DRIVER}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonEscInstrutionSet.class)
    DriverInstructionSet usbWinEscMultiBrand = null;


    /** USB ESC：SNBC */
    @Driver(brands = {DriverBrand.SNBC})
    @Type(driverTypes = {DriverType.WIN_DRIVER, DriverType.USB}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = SNBCEscInstructionSet.class)
    DriverInstructionSet usbWinEscSnbc = null;

    /** 其它品牌ESC **/
    @Driver(brands = {DriverBrand.OTHER})
    @Type(driverTypes = {DriverType.WIN_DRIVER, DriverType.USB}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet usbWinEscOther = null;

    /** USB ESC：RP */
    @Driver(brands = DriverBrand.RP)
    @Type(driverTypes = {DriverType.WIN_DRIVER, DriverType.USB}, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = EscFontInstructionSet.class)
    DriverInstructionSet usbWinEscRp = null;

    /** 所有品牌TSPL **/
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.SPRT, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.EPSON, DriverBrand.SNBC, DriverBrand.MTPRT, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.OTHER})
    @Type(driverTypes = {DriverType.USB, DriverType.WIN_DRIVER}, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 15000)
    @BitmapParams(buffer = 10000)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet usbWinTsplAllBrands = null;

    /** 串口ESC  */
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.SNBC, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @Type(driverTypes = DriverType.COMM_DRIVER, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 64, transmitReadTimeout = 8000)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams(buffer = 64, transmitBitmapInterval = 0, transmitReadTimeout = 8000)
    @FontWidthParams
    @InstructionSet(bitmapHeight = 32, gratingSplitHeight = 32, instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet commEscAllBrands = null;

    /** 串口ESC：EPSON、MTDP  */
    @Driver(brands = {DriverBrand.EPSON, DriverBrand.MTDP})
    @Type(driverTypes = DriverType.COMM_DRIVER, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 64, transmitPackageInterval = 0, transmitReadTimeout = 8000)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams(buffer = 64, transmitBitmapInterval = 0, transmitReadTimeout = 8000)
    @FontWidthParams
    @InstructionSet(bitmapHeight = 32, gratingSplitHeight = 32, instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet commEscEpsonMtdp = null;

    /** 并口ESC  */
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.EPSON, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.SNBC, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @Type(driverTypes = DriverType.PARALLEL_DRIVER, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 1024, transmitReadTimeout = 8000)
    @ConnectionParams(transmitJobInterval = 500)
    @BitmapParams(buffer = 2048, transmitBitmapInterval = 0, transmitReadTimeout = 8000)
    @FontWidthParams
    @InstructionSet(bitmapHeight = 32, gratingSplitHeight = 32, instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet parallelEscAllBrands = null;


    /** 蓝牙ESC **/
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.EPSON, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.SNBC, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @Type(driverTypes = DriverType.BLUETOOTH, printType = PrintType.ESC_THERMAL)
    @InstructionParams(buffer = 5120, transmitPackageInterval = 10)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 10)
    @BitmapParams(buffer = 5120)
    @FontWidthParams
    @InstructionSet(instructionSet = GeneralInstructionSet.class)
    DriverInstructionSet bluetoothEscAllBrands = null;

    /** 蓝牙TSPL **/
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.EPSON, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.SNBC, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @Type(driverTypes = DriverType.BLUETOOTH, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(buffer = 5120, transmitPackageInterval = 10)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 10)
    @BitmapParams(buffer = 5120)
    @FontWidthParams
    @InstructionSet(instructionSet = CommonTsplInstructionSet.class)
    DriverInstructionSet bluetoothTsplAllBrands = null;

    /** 蓝牙LPC*/
    @Driver(brands = {DriverBrand.MTPRT, DriverBrand.MTDP})
    @Type(driverTypes = DriverType.BLUETOOTH, printType = PrintType.TSPL_THERMAL)
    @InstructionParams(transmitPackageInterval = 50, buffer = 20000)
    @ConnectionParams
    @BitmapParams(buffer = 20000)
    @FontWidthParams
    @InstructionSet(instructionSet = MTLPCTsplInstructionSet.class)
    DriverInstructionSet bluetoothTsplMtLpc = null;

}
