/*
 * Declares printer driver profiles as constant fields of an interface marked @PrinterRegistryV2;
 * every field is null, and each profile lives entirely in the annotations on its field. A profile
 * pairs an instruction-set class and its flags with instruction and bitmap buffer sizes and send
 * intervals, connection timeouts, the driver types and print type it serves, the brands it covers,
 * and font widths. Annotations written without arguments take the defaults declared in their
 * annotation types. One brand can appear in more than one profile when the driver types differ, as
 * GPrinter, EPSON and SNBC do in the ESC bump profiles and the COMM_DRIVER profile.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.EPSONInstructionSet;
import com.sankuai.erp.core.parser.instruction.TelpoEscInstrutionSet;
import com.sankuai.erp.core.registry.v2.BitmapParams;
import com.sankuai.erp.core.registry.v2.ConnectionParams;
import com.sankuai.erp.core.registry.v2.Driver;
import com.sankuai.erp.core.registry.v2.DriverRegistry;
import com.sankuai.erp.core.registry.v2.FontWidthParams;
import com.sankuai.erp.core.registry.v2.InstructionParams;
import com.sankuai.erp.core.registry.v2.InstructionSet;
import com.sankuai.erp.core.registry.v2.PrinterRegistryV2;
import com.sankuai.erp.core.registry.v2.Type;

@PrinterRegistryV2
public interface AndroidDriverRegistry extends DriverRegistry {

    /**
     * Sunmi profile: both buffers are 0x4000, which is 16384 bytes, and instruction packets and
     * bitmap packets go out with zero interval; supportCashBox, closeAsb and supportBeep are all
     * false, as in every CommonEscInstrutionSet profile here.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams(buffer = 0x4000, transmitPackageInterval = 0) //16K
    @ConnectionParams
    @BitmapParams(buffer = 0x4000, transmitBitmapInterval = 0) //16K
    @Type(driverTypes = {DriverType.SUNMI}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.Sunmi)
    @FontWidthParams
    DriverInstructionSet sunmiDriver = null;

    /**
     * 0x19000 is 102400 bytes. The Vellerel and Centerm profiles are identical apart from driver type
     * and brand.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams(buffer = 0x19000, transmitPackageInterval = 0)   //100K
    @ConnectionParams
    @BitmapParams(buffer = 0x19000, transmitBitmapInterval = 0) //100K
    @Type(driverTypes = {DriverType.VELLEREL}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.VelleRel)
    @FontWidthParams
    DriverInstructionSet vellerelDriver = null;

    /**
     * Matches only DriverType.CENTERM_PRINTER with brand Centerm, so its values apply to Centerm
     * printers alone even though they mirror the Vellerel entry.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams(buffer = 0x19000, transmitPackageInterval = 0)   //100K
    @ConnectionParams
    @BitmapParams(buffer = 0x19000, transmitBitmapInterval = 0) //100K
    @Type(driverTypes = {DriverType.CENTERM_PRINTER}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.Centerm)
    @FontWidthParams
    DriverInstructionSet centermDriver = null;

    /**
     * ACR profile: instruction, bitmap and font-width settings are all defaults, and only
     * transmitJobInterval is set, to 100; SaBao below uses the same settings and differs only in
     * driver type and brand.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams
    @Type(driverTypes = {DriverType.ACR}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.ACR)
    @FontWidthParams
    DriverInstructionSet acrDriver = null;

    /**
     * This profile has the same 100K buffers as Vellerel, but with an interval of 1000 after each
     * instruction packet and each bitmap packet.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams(buffer = 0x19000, transmitPackageInterval = 1000)    //100K
    @ConnectionParams
    @BitmapParams(buffer = 0x19000, transmitBitmapInterval = 1000)  //100K
    @Type(driverTypes = {DriverType.MTS4S}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.MTS4S)
    @FontWidthParams
    DriverInstructionSet mts4sDriver = null;

    /**
     * Shares DriverType.SERIAL with both Telpo profiles, so the brand is what tells them apart;
     * SaBao keeps the default instruction buffer and interval where Telpo sets 0x200 and 500.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams
    @Type(driverTypes = {DriverType.SERIAL}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.SaBao)
    @FontWidthParams
    DriverInstructionSet saBaoDriver = null;

    /**
     * Telpo profile: instruction buffer 0x200, which is 512 bytes, with an interval of 500 between
     * packets and a job interval of 100; bitmap settings stay at defaults.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = CommonEscInstrutionSet.class)
    @InstructionParams(buffer = 0x200, transmitPackageInterval = 500)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams
    @Type(driverTypes = {DriverType.SERIAL}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.Telpo)
    @FontWidthParams
    DriverInstructionSet telpoDriver = null;

    /**
     * The only profile using TelpoEscInstrutionSet; apart from that class and the Telpo619 brand
     * it matches the Telpo profile above.
     */
    @InstructionSet(supportCashBox = false, closeAsb = false, supportBeep = false, instructionSet = TelpoEscInstrutionSet.class)
    @InstructionParams(buffer = 0x200, transmitPackageInterval = 500)
    @ConnectionParams(transmitJobInterval = 100)
    @BitmapParams
    @Type(driverTypes = {DriverType.SERIAL}, printType = PrintType.ESC_THERMAL)
    @Driver(brands = DriverBrand.Telpo619)
    @FontWidthParams
    DriverInstructionSet telpo619Driver = null;

    /**
     * Generic ESC bump profile: EPSONInstructionSet with 9 end lines, resolution 160 by 144,
     * imageMode 4, threshold 200 and color support; a 0x100 (256-byte) instruction buffer with
     * interval 1000, bitmap interval 700, and feedback timeouts of 10000 for bitmaps and 8000
     * otherwise. It serves network, USB, NSD, Bluetooth and Windows driver types for every listed
     * brand, including OTHER, and sets the Chinese font width to 18.
     */
    @InstructionSet(instructionSet = EPSONInstructionSet.class,
            setEndLines = 9, horizontalResolution = 160, verticalResolution = 144, imageMode = 4,
            threshold = 200, supportColor = true)
    @InstructionParams(buffer = 0x100, transmitPackageInterval = 1000)
    @ConnectionParams(queryBitmapFeedBackTimeout = 10000, queryFeedBackTimeout = 8000)
    @BitmapParams(transmitBitmapInterval = 700)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.USB, DriverType.NSD_DRIVER, DriverType.BLUETOOTH, DriverType.WIN_DRIVER}, printType = PrintType.ESC_BUMP)
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @FontWidthParams(chinese = 18)
    DriverInstructionSet genericEscBumpDriver = null;

    /**
     * Same values as the generic ESC bump profile except that supportSpeedControlFlow is true with
     * speed 4.7f; EPSON is listed only here for these driver types.
     */
    @InstructionSet(instructionSet = EPSONInstructionSet.class,
            setEndLines = 9, horizontalResolution = 160, verticalResolution = 144, imageMode = 4,
            supportSpeedControlFlow = true, speed = 4.7f, threshold = 200, supportColor = true)
    @InstructionParams(buffer = 0x100, transmitPackageInterval = 1000)
    @ConnectionParams(queryBitmapFeedBackTimeout = 10000, queryFeedBackTimeout = 8000)
    @BitmapParams(transmitBitmapInterval = 700)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.USB, DriverType.NSD_DRIVER, DriverType.BLUETOOTH, DriverType.WIN_DRIVER}, printType = PrintType.ESC_BUMP)
    @Driver(brands = {DriverBrand.EPSON})
    @FontWidthParams(chinese = 18)
    DriverInstructionSet epsonDriver = null;

    /**
     * Carries exactly the generic ESC bump values but lists only the SNBC brand, so SNBC printers
     * on these driver types get their own entry with the same settings.
     */
    @InstructionSet(instructionSet = EPSONInstructionSet.class,
            setEndLines = 9, horizontalResolution = 160, verticalResolution = 144, imageMode = 4,
            threshold = 200, supportColor = true)
    @InstructionParams(buffer = 0x100, transmitPackageInterval = 1000)
    @ConnectionParams(queryBitmapFeedBackTimeout = 10000, queryFeedBackTimeout = 8000)
    @BitmapParams(transmitBitmapInterval = 700)
    @Type(driverTypes = {DriverType.NETWORK, DriverType.USB, DriverType.NSD_DRIVER, DriverType.BLUETOOTH, DriverType.WIN_DRIVER}, printType = PrintType.ESC_BUMP)
    @Driver(brands = {DriverBrand.SNBC})
    @FontWidthParams(chinese = 18)
    DriverInstructionSet snbcDriver = null;

    /**
     * COMM_DRIVER profile: covers the generic brands plus EPSON and SNBC, so on this driver type
     * all of them share one set of values; bitmapHeight is 0x20 (32), both buffers are 0x40 (64
     * bytes) with read timeouts of 8000, the bitmap interval is 0, the feedback timeout is 12000,
     * the job interval is 100, and font widths stay at defaults.
     */
    @InstructionSet(instructionSet = EPSONInstructionSet.class,
            setEndLines = 9, horizontalResolution = 160, verticalResolution = 144, imageMode = 4,
            bitmapHeight = 0x20, supportColor = true, threshold = 200)
    @InstructionParams(buffer = 0x40, transmitReadTimeout = 8000)
    @ConnectionParams(queryFeedBackTimeout = 12000, transmitJobInterval = 100)
    @BitmapParams(buffer = 0x40, transmitReadTimeout = 8000, transmitBitmapInterval = 0)
    @Type(driverTypes = {DriverType.COMM_DRIVER}, printType = PrintType.ESC_BUMP)
    @Driver(brands = {DriverBrand.GPrinter, DriverBrand.EPSON, DriverBrand.MTDP, DriverBrand.MT80, DriverBrand.MTPRT, DriverBrand.SPRT, DriverBrand.SNBC, DriverBrand.XPrinter, DriverBrand.RP, DriverBrand.OTHER})
    @FontWidthParams
    DriverInstructionSet commDriver = null;

}
