/*
 * Holds per-printer transport settings as annotation data. Each constant pairs a connection type
 * from @Type with one or more DriverModel values from @Driver, and its @BitmapParams,
 * @ConnectionParams, @InstructionParams and optional @FontWidthParams carry the numbers for that
 * pairing. Every constant is null, so the field value carries nothing and the settings reach only
 * code that reads these annotations off the fields. Any attribute left out of an annotation takes
 * that annotation's declared default, which is not set here. The same model can appear under
 * several types and, in a few cases, twice under one type.
 */
package com.sankuai.erp.core.registry;

import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.DriverParameter;

/**
 * Interface fields are implicitly public, static and final, so each entry is a fixed null
 * constant. Supporting another printer means adding another annotated field, and no field name is
 * referenced inside this interface.
 */
@PrinterRegistry
public interface ParameterRegistry {

    @BitmapParams(buffer = 1000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 1000)
    @Driver(model = {DriverModel.XP_233B, DriverModel.XP_350B, DriverModel.XP_360B})
    @InstructionParams(buffer = 1000, transmitPackageInterval = 1000)
    @Type(DriverType.USB)
    DriverParameter usbXp233b = null;

    @BitmapParams(buffer = 64, transmitBitmapInterval = 0)
    @ConnectionParams(connectTimeout = 5000)
    @Driver(model = DriverModel.KS_7645III)
    @FontWidthParams(chinese = 18, fontA = 12, fontB = 10)
    @InstructionParams(buffer = 64, transmitPackageInterval = 0)
    @Type(DriverType.USB)
    DriverParameter usbKS7645iii = null;

    /**
     * Both transmit intervals are 0 and both buffers are 64, the same pattern as the KS_7645III
     * entry just above.
     */
    @BitmapParams(buffer = 64, transmitBitmapInterval = 0)
    @ConnectionParams(connectTimeout = 5000)
    @Driver(model = DriverModel.GP_58130IVC)
    @InstructionParams(buffer = 64, transmitPackageInterval = 0)
    @Type(DriverType.USB)
    DriverParameter usbGp58130ivc = null;

    @BitmapParams(transmitBitmapInterval = 400)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.XP_58IIH, DriverModel.XP_58IIIK, DriverModel.XP_58IIIA})
    @InstructionParams(buffer = 1000)
    @Type(DriverType.USB)
    DriverParameter usbXp58iih = null;

    @BitmapParams(buffer = 16384)
    @ConnectionParams(transmitJobInterval = 100)
    @Driver(model = DriverModel.XP_Q200)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbXpQ200 = null;

    /**
     * connectTimeout 10000 is twice the 5000 that most USB entries here use.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 500)
    @ConnectionParams(connectTimeout = 10000, transmitJobInterval = 100)
    @Driver(model = DriverModel.HS_58901)
    @InstructionParams(buffer = 1000)
    @Type(DriverType.USB)
    DriverParameter usbHs58901 = null;

    /**
     * ZJ_5890K is also listed in usbLargeModels99 under the same USB type, where the instruction
     * buffer is 5000 instead of 1000. Which entry applies rests on how the reader resolves a model
     * found in more than one entry.
     */
    @BitmapParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.ZJ_5890K)
    @InstructionParams(buffer = 1000)
    @Type(DriverType.USB)
    DriverParameter usbZj5890k = null;

    /**
     * ZQ_OTHER groups the rest of that family with ZQ_AB_88H for USB. The same pair has separate
     * values under NETWORK in networkZqAb88h.
     */
    @BitmapParams(buffer = 16000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.ZQ_AB_88H, DriverModel.ZQ_OTHER})
    @InstructionParams(buffer = 16000)
    @Type(DriverType.USB)
    DriverParameter usbZqAb88h = null;

    @BitmapParams(buffer = 16384)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.RP58B)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbRp58b = null;

    /**
     * RP58A has a package interval of 200 and a 1000 instruction buffer. The RP58A_U entry below
     * has larger buffers (16384 and 10000) and doubles connectTimeout to 10000.
     */
    @BitmapParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.RP58A)
    @InstructionParams(buffer = 1000, transmitPackageInterval = 200)
    @Type(DriverType.USB)
    DriverParameter usbRp58a = null;

    @BitmapParams(buffer = 16384)
    @ConnectionParams(connectTimeout = 10000, transmitJobInterval = 100)
    @Driver(model = DriverModel.RP58A_U)
    @InstructionParams(buffer = 10000, transmitPackageInterval = 200)
    @Type(DriverType.USB)
    DriverParameter usbRp58aU = null;

    /**
     * T802E is also in usbLargeModels99 under USB, with a 5000 bitmap buffer against 18000 here,
     * and in networkT802e under NETWORK.
     */
    @BitmapParams(buffer = 18000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.T802E)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbT802e = null;

    @BitmapParams(buffer = 16384, transmitBitmapInterval = 20)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.HS_80230C)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbHs80230c = null;

    /**
     * This entry sets monitorInterval instead of connectTimeout and adds an instruction
     * transmitReadTimeout of 100, a shape shared with the GP_58MBIII, GP_3120TU and LNUP entries
     * below.
     */
    @BitmapParams(buffer = 3000)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 100)
    @Driver(model = DriverModel.SP_POS587U)
    @InstructionParams(buffer = 3000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbSpPos587u = null;

    /**
     * This is the USB fallback group, covering brand-level *_OTHER values plus OTHER. Each of the
     * three types used here has one entry listing OTHER: this one, networkPos88ve for NETWORK and
     * commEpsonTmT82 for COMM_DRIVER. FK_OTHER, ZQ_OTHER and EPSON_OTHER are kept in their own USB
     * entries, not here.
     */
    @BitmapParams(buffer = 1000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.AB_OTHER, DriverModel.GP_OTHER, DriverModel.RP_OTHER,
            DriverModel.XSD_OTHER, DriverModel.XP_OTHER, DriverModel.HS_OTHER, DriverModel.HB_OTHER, DriverModel.HY_OTHER,
            DriverModel.SPRT_OTHER, DriverModel.ZJ_OTHER, DriverModel.AK_OTHER, DriverModel.MTDP_OTHER, DriverModel.OTHER})
    @InstructionParams(buffer = 1000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbOtherModels = null;

    @BitmapParams(buffer = 1000)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.GP_58MBIII, DriverModel.MTDP_58MBIII, DriverModel.GP_A2})
    @InstructionParams(buffer = 1000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbGp58mbiii = null;

    /**
     * transmitReadTimeout 100 is set on both the bitmap and instruction annotations, so both kinds
     * of transfer use the same read timeout.
     */
    @BitmapParams(buffer = 5000, transmitReadTimeout = 100)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.GP_3120TU, DriverModel.GP_3120TL, DriverModel.GP_2120TF, DriverModel.MTDP_2120TF})
    @InstructionParams(buffer = 5000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbGp3120tu = null;

    @BitmapParams(buffer = 2000)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.LNUP_5800, DriverModel.LNUP_5801})
    @InstructionParams(buffer = 2000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbLnupSeries = null;

    /**
     * These are the largest buffers in the registry (50000 each), paired with a bitmap interval of
     * 1.
     */
    @BitmapParams(buffer = 50000, transmitBitmapInterval = 1)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.PPTII_A)
    @InstructionParams(buffer = 50000, transmitReadTimeout = 100)
    @Type(DriverType.USB)
    DriverParameter usbPptiiA = null;

    /**
     * RP80_UP is also listed under NETWORK in networkRp588, with a 450 buffer.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 30)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 50)
    @Driver(model = DriverModel.RP80_UP)
    @InstructionParams(buffer = 5000, transmitPackageInterval = 200)
    @Type(DriverType.USB)
    DriverParameter usbRp80up = null;

    /**
     * FK_POS80 and FK_OTHER also have a NETWORK entry, networkFkPos80, with a 3500 buffer and a
     * longer job interval of 500.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 20)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.FK_POS80, DriverModel.FK_POS5821_U, DriverModel.FK_OTHER})
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbFkPos80 = null;

    @BitmapParams(buffer = 5000, transmitBitmapInterval = 50)
    @ConnectionParams(transmitJobInterval = 100)
    @Driver(model = DriverModel.EPSON_OTHER)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbEpsonOther = null;

    /**
     * EPSON_TM_T82 gets a 64 bitmap buffer with no bitmap interval, but a 5000 instruction buffer.
     * Its COMM_DRIVER entry uses 64 for both.
     */
    @BitmapParams(buffer = 64, transmitBitmapInterval = 0)
    @ConnectionParams(transmitJobInterval = 100)
    @Driver(model = DriverModel.EPSON_TM_T82)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbEpsonTmT82 = null;

    @BitmapParams(buffer = 5000, transmitBitmapInterval = 50)
    @Driver(model = DriverModel.AK_R80A)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbAkR80a = null;

    @BitmapParams(buffer = 16384)
    @ConnectionParams(connectTimeout = 7000)
    @Driver(model = DriverModel.AK_R58AU)
    @InstructionParams(buffer = 3000)
    @Type(DriverType.USB)
    DriverParameter usbAkR58au = null;

    /**
     * S_L407 and GP_L407 use 128 buffers over USB, while their NETWORK entry, networkLargeModels,
     * uses 20000.
     */
    @BitmapParams(buffer = 128, transmitBitmapInterval = 0)
    @ConnectionParams(connectTimeout = 5000)
    @Driver(model = {DriverModel.S_L407, DriverModel.GP_L407})
    @InstructionParams(buffer = 128, transmitPackageInterval = 1)
    @Type(DriverType.USB)
    DriverParameter usbSL407 = null;

    /**
     * This is the broad NETWORK group for the GP, MTDP and LN families, ending in GP_OTHER.
     * Several members, such as GP_3120TU, GP_2120TF and MTDP_58MBIII, have separate USB entries
     * with much smaller buffers.
     */
    @BitmapParams(buffer = 20000)
    @ConnectionParams(connectTimeout = 6000)
    @Driver(model = {DriverModel.S_L407, DriverModel.GP_L407, DriverModel.GP_3120TU, DriverModel.S_L253,
            DriverModel.MTDP_253, DriverModel.GP_2120TF, DriverModel.GP_L801601, DriverModel.GP_9025T, DriverModel.GP_UBL,
            DriverModel.GP_3150TN, DriverModel.GP_3150TIN, DriverModel.GP_5890XIII, DriverModel.GP_5890XIV, DriverModel.GP_C80180I,
            DriverModel.LNNP_5801, DriverModel.LNKP_5802, DriverModel.MTDP_58MBIII, DriverModel.MTDP_58ZH,
            DriverModel.MTDP_58SHU, DriverModel.MTDP_58SHB, DriverModel.MTDP_9025, DriverModel.MTDP_2120TF, DriverModel.GP_OTHER})
    @InstructionParams(buffer = 20000, transmitPackageInterval = 50)
    @Type(DriverType.NETWORK)
    DriverParameter networkLargeModels = null;

    /**
     * connectTimeout 15000 is the longest connect timeout in the registry and applies to all six
     * DL models.
     */
    @BitmapParams(buffer = 2000)
    @ConnectionParams(connectTimeout = 15000)
    @Driver(model = {DriverModel.DL801P, DriverModel.DL851PW, DriverModel.DL851P_NEW,
            DriverModel.DL851PW_NEW, DriverModel.DL886A, DriverModel.DL886B})
    @InstructionParams(buffer = 5000)
    @Type(DriverType.NETWORK)
    DriverParameter networkDl801p = null;

    /**
     * This entry sets a read timeout of 6000 both on bitmap transmission and on connection
     * monitoring. The USB entry for the same model uses 64 buffers and no intervals.
     */
    @BitmapParams(buffer = 20000, transmitBitmapInterval = 50, transmitReadTimeout = 6000)
    @ConnectionParams(connectTimeout = 6000, monitorReadTimeout = 6000)
    @Driver(model = DriverModel.GP_58130IVC)
    @InstructionParams(buffer = 20000, transmitPackageInterval = 50)
    @Type(DriverType.NETWORK)
    DriverParameter networkGp58130ivc = null;

    @BitmapParams(buffer = 512, transmitBitmapInterval = 50)
    @Driver(model = DriverModel.PROFESSION_OTHER)
    @InstructionParams(buffer = 512, transmitPackageInterval = 50)
    @Type(DriverType.USB)
    DriverParameter usbProfessionOther = null;

    /**
     * This entry and networkMtdp58pl below carry identical values, so changing one group does not
     * change the other.
     */
    @BitmapParams(buffer = 450, transmitBitmapInterval = 20)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.RP588, DriverModel.RP80VI, DriverModel.RP80_UP, DriverModel.RP58A, DriverModel.RP_OTHER})
    @InstructionParams(buffer = 450)
    @Type(DriverType.NETWORK)
    DriverParameter networkRp588 = null;

    @BitmapParams(buffer = 450, transmitBitmapInterval = 20)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.MTDP_58PL, DriverModel.RP_58PL})
    @InstructionParams(buffer = 450)
    @Type(DriverType.NETWORK)
    DriverParameter networkMtdp58pl = null;

    /**
     * The bitmap buffer (5000) and instruction buffer (450) are set independently. Here bitmaps
     * get over ten times the room of instructions.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 100)
    @ConnectionParams(connectTimeout = 5000, monitorInterval = 3000, transmitJobInterval = 500)
    @Driver(model = {DriverModel.RP325, DriverModel.RP325_L})
    @InstructionParams(buffer = 450)
    @Type(DriverType.NETWORK)
    DriverParameter networkRp325 = null;

    @ConnectionParams(monitorInterval = 5000, transmitJobInterval = 10)
    @Driver(model = {DriverModel.POS88VE, DriverModel.SP_POS587, DriverModel.MTDP_POS88VE, DriverModel.SPRT_OTHER, DriverModel.OTHER})
    @InstructionParams(transmitPackageInterval = 50)
    @Type(DriverType.NETWORK)
    DriverParameter networkPos88ve = null;

    /**
     * This is the broad NETWORK group for XP models, ending in XP_OTHER, with a job interval of
     * 1000 and no connectTimeout.
     */
    @BitmapParams(buffer = 3000)
    @ConnectionParams(transmitJobInterval = 1000)
    @Driver(model = {DriverModel.XP_58K, DriverModel.XP_58IIE, DriverModel.XP_58IIIK, DriverModel.XP_T58K, DriverModel.XP_Q200II, DriverModel.XP_58IIH,
            DriverModel.XP_Q200, DriverModel.MTDP_XP_A1_58, DriverModel.XP_A1_58, DriverModel.XP_C230, DriverModel.XP_OTHER})
    @InstructionParams(buffer = 3000)
    @Type(DriverType.NETWORK)
    DriverParameter networkXp58k = null;

    /**
     * monitorInterval 1000 is shorter than the 3000 used by most NETWORK entries that set it.
     */
    @BitmapParams(buffer = 3000)
    @ConnectionParams(monitorInterval = 1000, transmitJobInterval = 600)
    @Driver(model = DriverModel.MTPRT_80A)
    @InstructionParams(buffer = 3000)
    @Type(DriverType.NETWORK)
    DriverParameter networkMtprt80a = null;

    /**
     * The instruction buffer of 800 is far below the bitmap buffer of 5000, with short intervals
     * of 10 on both jobs and packages.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 100)
    @ConnectionParams(transmitJobInterval = 10)
    @Driver(model = DriverModel.XP_N160II)
    @InstructionParams(buffer = 800, transmitPackageInterval = 10)
    @Type(DriverType.NETWORK)
    DriverParameter networkXpN160ii = null;

    /**
     * XP_C2008 is also in usbLargeModels99 under USB, with 5000 buffers against 20000 here.
     */
    @BitmapParams(buffer = 20000)
    @ConnectionParams(transmitJobInterval = 10)
    @Driver(model = DriverModel.XP_C2008)
    @InstructionParams(buffer = 20000, transmitPackageInterval = 10)
    @Type(DriverType.NETWORK)
    DriverParameter networkXpC2008 = null;

    /**
     * BTP_OTHER groups the rest of that family with BTP_U60. BTP_U80 has its own entry just below,
     * which adds connectTimeout 5000.
     */
    @BitmapParams(buffer = 5000)
    @ConnectionParams(transmitJobInterval = 100)
    @Driver(model = {DriverModel.BTP_U60, DriverModel.MTDP_80L, DriverModel.MT80_LAN, DriverModel.BTP_OTHER})
    @InstructionParams(buffer = 5000)
    @Type(DriverType.NETWORK)
    DriverParameter networkBtpU60 = null;

    @BitmapParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = DriverModel.BTP_U80)
    @InstructionParams(buffer = 5000)
    @Type(DriverType.NETWORK)
    DriverParameter networkBtpU80 = null;

    @BitmapParams(buffer = 3500, transmitBitmapInterval = 200)
    @ConnectionParams(monitorInterval = 3000, transmitJobInterval = 500)
    @Driver(model = {DriverModel.FK_OTHER, DriverModel.FK_POS80})
    @InstructionParams(buffer = 3500)
    @Type(DriverType.NETWORK)
    DriverParameter networkFkPos80 = null;

    /**
     * The bitmap buffer is 256 while the instruction buffer is 3500, the reverse of the usual
     * pairing of equal or larger bitmap buffers.
     */
    @BitmapParams(buffer = 256, transmitBitmapInterval = 100)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.XSD_POS58D_UE})
    @InstructionParams(buffer = 3500)
    @Type(DriverType.NETWORK)
    DriverParameter networkXsdPos58dUe = null;

    /**
     * ZJ_OTHER covers the rest of the ZJ family under NETWORK, all with 256 buffers.
     */
    @BitmapParams(buffer = 256)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.ZJ_8330, DriverModel.ZJ_OTHER})
    @InstructionParams(buffer = 256)
    @Type(DriverType.NETWORK)
    DriverParameter networkZj8330 = null;

    /**
     * HS_80230C has a 1024 bitmap buffer and a 256 instruction buffer here, against 16384 and 5000
     * in its USB entry.
     */
    @BitmapParams(buffer = 1024, transmitBitmapInterval = 200)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.HS_80230C})
    @InstructionParams(buffer = 256)
    @Type(DriverType.NETWORK)
    DriverParameter networkHs80230c = null;

    /**
     * The package interval of 400 is among the longest instruction intervals under NETWORK. Only
     * setEpsonTmU288Usb and setBtpM300 set longer ones.
     */
    @BitmapParams(buffer = 5000, transmitBitmapInterval = 150)
    @ConnectionParams(monitorInterval = 3000)
    @Driver(model = {DriverModel.ZQ_AB_88H, DriverModel.ZQ_OTHER})
    @InstructionParams(buffer = 5000, transmitPackageInterval = 400)
    @Type(DriverType.NETWORK)
    DriverParameter networkZqAb88h = null;

    @BitmapParams(buffer = 5000, transmitBitmapInterval = 20)
    @Driver(model = {DriverModel.T802E, DriverModel.HB_OTHER})
    @InstructionParams(buffer = 1000)
    @Type(DriverType.NETWORK)
    DriverParameter networkT802e = null;

    /**
     * transmitReadTimeout 10000 on instructions is the longest read timeout in the registry.
     */
    @BitmapParams(buffer = 512, transmitBitmapInterval = 1)
    @ConnectionParams(monitorReadTimeout = 6000)
    @Driver(model = DriverModel.PROFESSION_OTHER)
    @InstructionParams(buffer = 512, transmitPackageInterval = 1, transmitReadTimeout = 10000)
    @Type(DriverType.NETWORK)
    DriverParameter netTicket = null;

    /**
     * This entry is registered under NETWORK despite its field name. Along with setBtpM300, it is
     * one of two entries that set detectorPort, and its package interval of 2000 is the longest in
     * the registry.
     */
    @BitmapParams(transmitBitmapInterval = 700)
    @ConnectionParams(detectorPort = 9100, monitorReadTimeout = 3000)
    @Driver(model = DriverModel.EPSON_TM_U288)
    @FontWidthParams(chinese = 18, fontA = 12, fontB = 10)
    @InstructionParams(buffer = 180, transmitPackageInterval = 2000, transmitReadTimeout = 8000)
    @Type(DriverType.NETWORK)
    DriverParameter setEpsonTmU288Usb = null;

    /**
     * BTP_M300 over NETWORK gets a 256 instruction buffer with a package interval of 1000. Its USB
     * entry below doubles the buffer to 512 and cuts the interval to 300.
     */
    @BitmapParams(transmitBitmapInterval = 700)
    @ConnectionParams(detectorPort = 9100, monitorReadTimeout = 3000)
    @Driver(model = DriverModel.BTP_M300)
    @FontWidthParams(chinese = 18, fontA = 12, fontB = 10)
    @InstructionParams(buffer = 256, transmitPackageInterval = 1000, transmitReadTimeout = 8000)
    @Type(DriverType.NETWORK)
    DriverParameter setBtpM300 = null;

    @BitmapParams(transmitBitmapInterval = 300)
    @Driver(model = DriverModel.BTP_M300)
    @FontWidthParams(chinese = 18, fontA = 12, fontB = 10)
    @InstructionParams(buffer = 512, transmitPackageInterval = 300, transmitReadTimeout = 8000)
    @Type(DriverType.USB)
    DriverParameter setBtpM300Usb = null;

    /**
     * This is the only entry that sets connectTimeout, monitorInterval, monitorReadTimeout and
     * transmitJobInterval together. It uses 64 buffers with 8000 read timeouts for both bitmaps
     * and instructions.
     */
    @BitmapParams(buffer = 64, transmitBitmapInterval = 10, transmitReadTimeout = 8000)
    @ConnectionParams(connectTimeout = 5000, monitorInterval = 5000, monitorReadTimeout = 500, transmitJobInterval = 100)
    @Driver(model = DriverModel.EPSON_TM_U288)
    @FontWidthParams(chinese = 18, fontA = 12, fontB = 10)
    @InstructionParams(buffer = 64, transmitPackageInterval = 1, transmitReadTimeout = 8000)
    @Type(DriverType.COMM_DRIVER)
    DriverParameter commEpsonTmU288 = null;

    /**
     * This is the COMM_DRIVER entry that lists OTHER, so models without their own COMM_DRIVER
     * entry share these 64-buffer settings.
     */
    @BitmapParams(buffer = 64, transmitBitmapInterval = 0, transmitReadTimeout = 8000)
    @ConnectionParams(transmitJobInterval = 100)
    @Driver(model = {DriverModel.EPSON_TM_T82, DriverModel.OTHER})
    @InstructionParams(buffer = 64, transmitReadTimeout = 8000)
    @Type(DriverType.COMM_DRIVER)
    DriverParameter commEpsonTmT82 = null;

    /**
     * This is the broad USB group with 5000 buffers. ZJ_5890K and T802E in this list also have
     * their own USB entries with different bitmap or instruction buffers.
     */
    @BitmapParams(buffer = 5000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.AB_5886, DriverModel.S_L253, DriverModel.MTDP_253, DriverModel.GP_5890XIII,
            DriverModel.LNNP_5801, DriverModel.LNKP_5802, DriverModel.GP_L801601, DriverModel.GP_U80250I, DriverModel.GP_L80160II,
            DriverModel.GP_9025T, DriverModel.GP_2120TU, DriverModel.LONG_FLY_ACS_15_C2, DriverModel.GP_5890XIV,
            DriverModel.GP_58MBIII_PLUS, DriverModel.GP_UBL, DriverModel.GP_3150TN, DriverModel.MTDP_POS58IVE,
            DriverModel.GP_POS58IVE, DriverModel.MTDP_POS88VE, DriverModel.LNULP_5803, DriverModel.GP_P3,
            DriverModel.MTDP_58ZH, DriverModel.MTDP_9025, DriverModel.RP588, DriverModel.RP80VI, DriverModel.MTDP_58PL,
            DriverModel.RP325, DriverModel.RP325_U, DriverModel.XP_58K, DriverModel.XP_58IIE, DriverModel.XP_T58K,
            DriverModel.XP_C2008, DriverModel.XP_Q200II, DriverModel.MTPRT_58A, DriverModel.MTPRT_58IIHT,
            DriverModel.MTPRT_237B_L, DriverModel.XP_58IIHT, DriverModel.XP_237B_L, DriverModel.MTPRT_80A,
            DriverModel.XP_470B, DriverModel.XSD_58DT_U, DriverModel.XSD_POS58D_UE, DriverModel.XSD_POS58DT_U,
            DriverModel.LNBP_5805, DriverModel.T802E, DriverModel.D21, DriverModel.POS88VE,
            DriverModel.SP_POS587, DriverModel.ZJ_8330, DriverModel.ZJ_8300,
            DriverModel.ZJ_8250, DriverModel.BTP_U80, DriverModel.ZJ_5890K,
            DriverModel.ONE_PLUS_ONE_C_P8W})
    @InstructionParams(buffer = 5000)
    @Type(DriverType.USB)
    DriverParameter usbLargeModels99 = null;

    /**
     * MTDP_58SHU and MTDP_58SHB also appear under NETWORK in networkLargeModels, with 20000
     * buffers.
     */
    @BitmapParams(buffer = 3000)
    @ConnectionParams(connectTimeout = 5000, transmitJobInterval = 100)
    @Driver(model = {DriverModel.MTDP_58SHU, DriverModel.MTDP_58SHB, DriverModel.GP_iSH58})
    @InstructionParams(buffer = 1000)
    @Type(DriverType.USB)
    DriverParameter usbMtdp58shu = null;
}
