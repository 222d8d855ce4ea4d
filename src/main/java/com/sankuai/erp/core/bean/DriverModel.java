/*
 * Holds a fixed catalogue of printer models, each tied to a model string, a DriverBrand, a
 * PaperWidth, a DriverHardWareType and two flags, and resolves names and brands to entries. Once
 * every constant exists, a static block builds two lookup tables: one from each DriverBrand to its
 * entries, and one from a brand-and-model string key to the entry. fromModel(DriverBrand, String)
 * tries that key first and falls back to the brand's "OTHER" entry through fromBrandForOther.
 * fromModel(String) instead scans all entries by model string alone. mapToRealBrand builds on it
 * and redirects some entries of brand DriverBrand.MTDP to another entry through a fixed EnumMap.
 * Each lookup returns the OTHER constant when it finds nothing.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant's arguments are, in order: the model string that lookups compare exactly and
 * case-sensitively, the brand, the paper width, the hardware type, hasTest and isInner.
 * Declaration order matters: the per-brand lists and the first-match scan in fromModel(String)
 * both follow it.
 */
public enum DriverModel {


    /*
    * GPrinter
    */
    GP_58MBIII("GP-58MBIII", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, true, false),
    GP_58MBIII_PLUS("58MBIII+", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, true, false),
    GP_A2("GP-A2", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, true, false),
    GP_C80180I("GP-C80180I", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM,DriverHardWareType.ESC, true, false),
    KS_7645III("KS-7645III", DriverBrand.GPrinter, PaperWidth.WIDTH_76MM,DriverHardWareType.ESC, true, false),
    S_L407("S-L407", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM,DriverHardWareType.ESC, true, false),
    GP_L407("GP-L407", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM,DriverHardWareType.ESC, true, false),
    GP_3120TU("GP-3120TU", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_3120TL("GP-3120TL", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_2120TU("GP-2120TU", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    S_L253("S-L253", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    GP_58130IVC("GP-58130IVC", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    GP_2120TF("GP-2120TF", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_L801601("GP-L801601", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    GP_L80160II("GP-L80160II", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    GP_U80250I("GP-U80250I", DriverBrand.GPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    GP_9025T("GP-9025T", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_UBL("GP-UBL", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),
    GP_3150TN("3150TN", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_3150TIN("GP-3150TIN", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_P3("GP-P3", DriverBrand.GPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    GP_5890XIII("GP-5890XIII", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    GP_5890XIV("GP-5890XIV", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    GP_POS58IVE("GP-POS58IVE", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    GP_iSH58("GP-iSH58", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    /**
     * Its model string contains "OTHER", so fromBrandForOther returns it for DriverBrand.GPrinter
     * when a GPrinter model name is not found.
     */
    GP_OTHER("GP-OTHER", DriverBrand.GPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * Sabao
    */
    LNNP_5801("LNNP-5801", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    LNKP_5802("LNKP-5802", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /*
    * SPRT
    */
    POS88VE("POS88VE", DriverBrand.SPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    SP_POS587("SP-POS587", DriverBrand.SPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, false),
    SP_POS587U("SP-POS587U", DriverBrand.SPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, false),
    POS88VEF("POS88VEF", DriverBrand.SPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    SPRT_OTHER("SPRT-OTHER", DriverBrand.SPRT, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),

    /*
    * XP
    * */
    XP_58K("XP-58K", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_58IIE("XP-58IIE", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_58IIIA("XP-58IIIA", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_58IIIK("XP-58IIIK", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_T58K("XP-T58K", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_C2008("XP-C2008", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_Q200II("XP-Q200II", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_58IIH("XP-58IIH", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_Q200("XP-Q200", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_C230("XP-C230", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_N160II("XP-N160II", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_233B("XP-233B", DriverBrand.XPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    XP_350B("XP-350B", DriverBrand.XPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    XP_360B("XP-360B", DriverBrand.XPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    XP_237B_L("XP-237B-L", DriverBrand.XPrinter, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    XP_58IIHT("XP-58IIHT", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    XP_470B("XP-470B", DriverBrand.XPrinter, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    XP_OTHER("XP-OTHER", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /**
     * Declared after XP_OTHER, so in the XPrinter brand list it follows XP_OTHER, and
     * fromBrandForOther still picks XP_OTHER because it is the first entry containing "OTHER".
     */
    XP_A1_58("XP-A1-58", DriverBrand.XPrinter, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /*
    * BTP
    */
    BTP_U60("BTP-U60", DriverBrand.SNBC, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    BTP_U80("BTP-U80", DriverBrand.SNBC, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    BTP_M300("BTP-M300", DriverBrand.SNBC, PaperWidth.WIDTH_76MM, DriverHardWareType.ESC, true, false),
    BTP_OTHER("BTP-OTHER", DriverBrand.SNBC, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * Aibao
    */
    AB_5886("5886", DriverBrand.AIBAO, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),
    AB_OTHER("AB-OTHER", DriverBrand.AIBAO, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    *Sunmi
    */
    SUNMI_T1("t1host", DriverBrand.Sunmi, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, true),
    SUNMI_T2("T2", DriverBrand.Sunmi, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, true),
    SUNMI_L1531_D("L1531_d", DriverBrand.Sunmi, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, true),
    SUNMI_P2("P2", DriverBrand.Sunmi, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    SUNMI_V1("V1", DriverBrand.Sunmi, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    SUNMI_V1s("V1s", DriverBrand.Sunmi, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    SUNMI_V1s_G("V1s-G", DriverBrand.Sunmi, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    SUNMI_L1531("L1531", DriverBrand.Sunmi, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, true),
    /**
     * Unlike the other entries of its brand, this fallback entry has isInner false and type
     * UN_KNOW.
     */
    SUNMI_OTHER("SUNMI-OTHER", DriverBrand.Sunmi, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * HiStone
    * */
    HISTONE_HK526("hk526", DriverBrand.HiStone, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    HISTONE_OTHER("HISTONE-OTHER", DriverBrand.HiStone, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * SED
    * */
    SED_300("SED300", DriverBrand.SED, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),

    /*
    * Telpo
    * */
    TELPO_619A("MTDP-619A", DriverBrand.Telpo, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    TELPO_618A("MTDP-618A", DriverBrand.Telpo, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    TELPO_650("TPS650", DriverBrand.Telpo, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, true),
    TELPO_650_mt1("TPS650mt1", DriverBrand.Telpo, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, true),
    TELPO_OTHER("TELPO-OTHER", DriverBrand.Telpo, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * HS
    * */
    HS_80230C("HS-80230C", DriverBrand.HS, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    HS_58901("HS-58901", DriverBrand.HS, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    HS_80230("HS-80230", DriverBrand.HS, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    HS_OTHER("HS-OTHER", DriverBrand.HS, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * Vellerel
    * * */
    VELLEREL("AECR C9", DriverBrand.VelleRel, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, true),
    VELLEREL_APOS_A8("APOS A8", DriverBrand.VelleRel, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    /**
     * This fallback entry has type ESC and hasTest true, unlike most of the other "-OTHER"
     * entries, which use UN_KNOW and false.
     */
    VELLEREL_OTHER("VELLEREL-OTHER", DriverBrand.VelleRel, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),

    /*
    * Centerm
    * */

    CENTERM_K9("K9", DriverBrand.Centerm, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),

    /*
    * ZQ
    * */

    ZQ_AB_88H("AB-88H", DriverBrand.ZQ, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    ZQ_OTHER("ZQ-OTHER", DriverBrand.ZQ, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * RP
    * */
    RP588("RP588", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    RP80VI("RP80VI", DriverBrand.RP, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    /**
     * Declared among the RP entries but given DriverBrand.MTDP, so fromBrand(DriverBrand.RP)
     * leaves it out. Because it comes before the other MTDP entries, it is first in the MTDP list.
     */
    MTDP_58PL("MTDP-58PL", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    RP_58PL("RP-58PL", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    RP325("RP325", DriverBrand.RP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    RP325_L("RP325-L", DriverBrand.RP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    RP325_U("RP325-U", DriverBrand.RP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    RP80_UP("RP80-UP", DriverBrand.RP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    RP58A("RP58A", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    RP58A_U("RP58A-U", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    RP58B("RP58B", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    RP_OTHER("RP-OTHER", DriverBrand.RP, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * AOKIA
    * * */
    AK_R80A("AK-R80A", DriverBrand.AOKIA, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    AK_R58AU("AK-R58AU", DriverBrand.AOKIA, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    AK_OTHER("AK-OTHER", DriverBrand.AOKIA, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * ZJ
    * * */
    ZJ_8330("ZJ-8330", DriverBrand.ZJ, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    ZJ_8300("ZJ-8300", DriverBrand.ZJ, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, false),
    ZJ_5890K("ZJ-5890K", DriverBrand.ZJ, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    ZJ_5890("ZJ-5890", DriverBrand.ZJ, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    ZJ_8250("ZJ-8250", DriverBrand.ZJ, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),
    ZJ_OTHER("ZJ-OTHER", DriverBrand.ZJ, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * JT
    * * */
    JT_Q58_K1F("Q58-K1F", DriverBrand.JT, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    JT_OTHER("JT-OTHER", DriverBrand.JT, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
     * LN
     */
    LNUP_5800("LNUP-5800", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    LNUP_5801("LNUP-5801", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    LNS58MBIII("LNS58MBIII", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    LNUP_5808("LNUP-5808", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    LNUP_5810("LNUP-5810", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    LNULP_5803("LNULP-5803", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    LNBP_5805("LNBP-5805", DriverBrand.LN, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /*
     * Other
     */
    KS_X58MM("KS-X58MM",DriverBrand.OTHER,PaperWidth.WIDTH_58MM,DriverHardWareType.UN_KNOW,false,false),

    /*
    * SaBao
    * */
    S12("S12", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    S12X("S12X", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    S25("S25", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, true),
    S25X("S25X", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, true),
    S23("S23", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, true),
    S26("S26", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, true),
    /**
     * Its model string "SB-OTHER" contains "OTHER", so it is the SaBao fallback, even though two
     * SaBao entries appear earlier in the declarations.
     */
    Sb_OTHER("SB-OTHER", DriverBrand.SaBao, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),

    /**
     * Declared after the SaBao group but with brand DriverBrand.LN, so it is appended to the end
     * of the LN brand list. LN has no entry containing "OTHER", so fromBrandForOther(LN) yields
     * OTHER.
     */
    LNULP_5809("LNULP-5809", DriverBrand.LN, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),

    /*
     *  XSD
     */

    XSD_58DT_U("XSD-58DT-U",DriverBrand.XSD,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, true, false),
    XSD_POS58D_UE("XSD-POS58D-UE",DriverBrand.XSD,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, true, false),
    XSD_POS58DT_U("XSD-POS58DT-U",DriverBrand.XSD,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC, false, false),
    XSD_OTHER("XSD-OTHER", DriverBrand.XSD, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
     *  HY
     */

    PPTII_A("PPTII-A", DriverBrand.HY, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    D21("D21", DriverBrand.HY, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, false, false),
    HY_OTHER("HY-OTHER", DriverBrand.HY, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),


    /*
    * JR
    * */
    JR_8330G("8330G", DriverBrand.JR, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),
    JR_OTHER("JR-OTHER", DriverBrand.JR, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * EPSON
    * */
    EPSON_TM_T82("TM-T82", DriverBrand.EPSON, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    EPSON_TM_U288("TM-U288", DriverBrand.EPSON, PaperWidth.WIDTH_76MM, DriverHardWareType.ESC, true, false),
    EPSON_OTHER("EPSON-OTHER", DriverBrand.EPSON, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),
    /*
    * HB
    * */
    T802E("T802E", DriverBrand.HB, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    HB_OTHER("HB-OTHER", DriverBrand.HB, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * NYear
    * */
    NYear_NP100("NP100", DriverBrand.NYear, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    NYear_OTHER("NYear-OTHER", DriverBrand.NYear, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * FK
    * */
    FK_POS80("FK-POS80", DriverBrand.FK, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    FK_POS5821_U("FK-POS5821-U", DriverBrand.FK, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, false, false),
    FK_OTHER("FK-OTHER", DriverBrand.FK, PaperWidth.WIDTH_58MM, DriverHardWareType.UN_KNOW, false, false),

    /*
    * ACR
    * */
    ACR_2("ACR2.0",DriverBrand.ACR, PaperWidth.WIDTH_58MM,DriverHardWareType.ESC,true, true),
    ACR_OTHER("ACR-OTHER",DriverBrand.ACR, PaperWidth.WIDTH_58MM,DriverHardWareType.UN_KNOW,false,false),

    /*
    * MT S4 / L4
    * */

    MT_S4S("MT-S4S",DriverBrand.MTS4S,PaperWidth.WIDTH_80MM, DriverHardWareType.ESC,true,true),
    MT_S4Sp("MT-S4Sp",DriverBrand.MTS4Sp,PaperWidth.WIDTH_80MM, DriverHardWareType.ESC,true,true),
    MT_S4MINI("MT-S4_Mini",DriverBrand.MTS4SMini,PaperWidth.WIDTH_80MM, DriverHardWareType.ESC,true,true),
    MT_L4("MT-L4",DriverBrand.MTL4,PaperWidth.WIDTH_58MM, DriverHardWareType.ESC,true,true),

    /*DELI*/
    DL851PW("DL851PW",DriverBrand.Deli,PaperWidth.WIDTH_80MM,DriverHardWareType.ESC,true,false),
    DL801P("DL801P",DriverBrand.Deli,PaperWidth.WIDTH_80MM,DriverHardWareType.ESC,true,false),
    DL851PW_NEW("DL851PW(NEW)",DriverBrand.Deli,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC,true,false),
    DL851P_NEW("DL851P(NEW)",DriverBrand.Deli,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC,true,false),
    DL886A("DL886A",DriverBrand.Deli,PaperWidth.WIDTH_50MM,DriverHardWareType.TSPL,true,false),
    DL886B("DL886B",DriverBrand.Deli,PaperWidth.WIDTH_50MM,DriverHardWareType.TSPL,true,false),


    /**
     * MTDP
     */

    MTDP_253("MTDP-253", DriverBrand.MTDP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTDP_80L("MTDP-80L", DriverBrand.MTDP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTDP_58ZH("MTDP-58ZH", DriverBrand.MTDP, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    MTDP_58SHU("MTDP-58SHU", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTDP_58SHB("MTDP-58SHB", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTDP_9025("MTDP-9025", DriverBrand.MTDP, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    MTDP_58MBIII("MTDP-58MBIII", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTDP_POS88VE("MTDP-POS88VE", DriverBrand.MTDP, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTDP_2120TF("MTDP-2120TF", DriverBrand.MTDP, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    MTDP_XP_A1_58("MTDP-XP-A1-58", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTDP_POS58IVE("MTDP-POS58IVE", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /**
     * Its model string duplicates TELPO_619A. The brand-keyed cache holds both entries under
     * different keys, but fromModel(String), and so mapToRealBrand, reaches TELPO_619A first.
     */
    MTDP_619A("MTDP-619A", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    MTDP_618A("MTDP-618A", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, true),
    /**
     * The fallback returned by fromBrandForOther for DriverBrand.MTDP, and not a key of
     * MTDP_MODEL_MAPS, so mapToRealBrand returns it unchanged.
     */
    MTDP_OTHER("MTDP-OTHER", DriverBrand.MTDP, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /**
     * 其他
     */
    PROFESSION_OTHER("ProfessionOther", DriverBrand.PROFESSION_OTHER, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    /**
     * MT80 / MTPRT
     */
    MT80_LAN("MT80-LAN", DriverBrand.MT80, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTPRT_58A("MTPRT-58A", DriverBrand.MTPRT, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTPRT_80A("MTPRT-80A", DriverBrand.MTPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTPRT_58IIHT("MTPRT-58IIHT", DriverBrand.MTPRT, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),
    MTPRT_237B_L("MTPRT-237BL", DriverBrand.MTPRT, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    MTPRT_80C("MTPRT-80C", DriverBrand.MTPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTPRT_80C_PRO("MTPRT-80C Pro", DriverBrand.MTPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),

    MTPRT_80D("MTPRT-80D", DriverBrand.MTPRT, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, true, false),
    MTPRT_LP1("MTPRT-LP1", DriverBrand.MTPRT, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),
    MTPRT_LP2("MTPRT-LP2", DriverBrand.MTPRT, PaperWidth.WIDTH_50MM, DriverHardWareType.TSPL, true, false),



    ONE_PLUS_ONE_C_P8W("OPO-C-P8W",DriverBrand.OnePlusOne,PaperWidth.WIDTH_58MM,DriverHardWareType.ESC,true,false),

    LONG_FLY_ACS_15_C2("ACS-15-C2", DriverBrand.LongFly, PaperWidth.WIDTH_58MM, DriverHardWareType.ESC, true, false),

    JQTEK_JLP352("JLP352", DriverBrand.JQTEK, PaperWidth.WIDTH_80MM, DriverHardWareType.ESC, false, false),

    /**
     * The universal fallback that every lookup returns when nothing else applies. Its model string
     * is lowercase "other", so fromModel("other") also finds it directly.
     */
    OTHER("other", DriverBrand.OTHER, PaperWidth.WIDTH_58MM,DriverHardWareType.ESC,false,false);

    /**
     * Exact, case-sensitive string compared by both fromModel overloads and used as the second
     * half of the brand-and-model cache key.
     */
    private String model;
    /**
     * Decides which brand list the entry joins in mDriverBrandCache and the first half of its
     * cache key. mapToRealBrand also checks it for DriverBrand.MTDP.
     */
    private DriverBrand mBrand;
    private PaperWidth mPaperWidth;
    private DriverHardWareType mWareType;
    /**
     * 驱动是否经过我们自己的验证
     */
    private boolean hasTest;
    /**
     * 是否为内置打印机
     */
    private boolean isInner;

    /**
     * Enum constructors cannot touch the static maps below, so the caches are filled afterwards in
     * a static block, once all constants exist.
     */
    DriverModel(String model, DriverBrand brand, PaperWidth paperWidth, DriverHardWareType wareType, boolean hasTest, boolean isInner) {
        this.model = model;
        this.mBrand = brand;
        this.mPaperWidth = paperWidth;
        this.mWareType = wareType;
        this.hasTest = hasTest;
        this.isInner = isInner;
    }


    /**
     * Maps each DriverBrand to its entries in declaration order. Every DriverBrand value is a key,
     * and a brand with no entries gets an empty list, not a missing key.
     */
    private static final Map<DriverBrand, List<DriverModel>> mDriverBrandCache = new HashMap<>();
    /**
     * Keyed by brand.getBrand() + "_" + model. If two entries produced the same key, the later put
     * would overwrite the earlier one.
     */
    private static final Map<String, DriverModel> mDriverModelCache = new HashMap<>();

    static {
        // Both maps are declared above this block, so they already exist when it runs. Static
        // initialisers run in textual order after the enum constants.
        DriverModel[] driverModels = values();
        // Walks brands in the outer loop and all entries in the inner loop, which keeps each list
        // in enum declaration order and costs brands × entries comparisons once at class load.
        for (DriverBrand driverBrand : DriverBrand.values()) {
            List<DriverModel> driverModelList = new ArrayList<>();
            for (DriverModel driverModel : driverModels) {
                if (driverModel.mBrand == driverBrand) {
                    driverModelList.add(driverModel);
                }
            }
            // Put even when the list is empty, so fromBrand can copy the value for any non-null
            // brand without a null check.
            mDriverBrandCache.put(driverBrand, driverModelList);
        }

        for (DriverModel driverModel : driverModels) {
            // Builds the key from the brand's string, not the enum name, so fromModel(DriverBrand,
            // String) must build its key in exactly the same way for a hit.
            mDriverModelCache.put(driverModel.getBrand().getBrand() + "_" + driverModel.getModel(), driverModel);
        }
    }

    /**
     * 根据品牌查询型号范围内的型号
     *
     * @param brand 品牌
     * @return 型号范围
     */

    public static List<DriverModel> fromBrand(DriverBrand brand) {
        // A null brand is treated as DriverBrand.OTHER, so the result is that brand's list, for
        // example KS_X58MM and OTHER.
        if (brand == null) {
            brand = DriverBrand.OTHER;
        }
        //这里一定要new一个新的
        List<DriverModel> modelList = new ArrayList<>(mDriverBrandCache.get(brand));
        // The copy lets callers sort or remove items without changing the shared cached list that
        // other calls read.
        return modelList;
    }

    /**
     * 品牌、型号都无法查询到时，获取其他的模板model
     * @param brand 品牌
     * @return other 型号
     */

    public static DriverModel fromBrandForOther(String brand) {
        // Converts the brand string back to a DriverBrand through DriverBrand.fromBrand, whose
        // result is used directly as the map key.
        DriverBrand driverBrand = DriverBrand.fromBrand(brand);
        List<DriverModel> modelList = mDriverBrandCache.get(driverBrand);
        // A brand that yields no list, or an empty one, goes straight to the universal OTHER
        // entry.
        if (CollectionsUtil.isEmpty(modelList)) {
            return OTHER;
        }
        // Returns the first entry in declaration order whose model string contains uppercase
        // "OTHER". For example, GPrinter gives GP_OTHER and SaBao gives Sb_OTHER.
        for (DriverModel driverModel : modelList) {
            if (driverModel.getModel().contains("OTHER")) {
                return driverModel;
            }
        }
        // Reached for brands such as LN, Deli or PROFESSION_OTHER, whose lists have no model
        // string containing uppercase "OTHER".
        return OTHER;
    }

    /**
     * 获取到型号后直接返回，如果型号找不到，将other作为driverModel来返回
     *
     * @param brand     品牌
     * @param modelname 型号
     * @return 型号
     */
    public static DriverModel fromModel(DriverBrand brand, String modelname) {
        // brand must not be null, because getBrand() is called on it directly. A null modelname
        // does not throw, since concatenation turns it into the text "null" and the lookup then
        // simply misses.
        String brandKey = brand.getBrand();
        // Uses the brand-scoped cache, so the same model string under two brands, as with
        // "MTDP-619A", resolves to the entry of the given brand.
        DriverModel cacheDrivrModel = mDriverModelCache.get(brandKey + "_" + modelname);
        if (cacheDrivrModel != null) {
            return cacheDrivrModel;
        }
        // On a miss it passes the brand's string back through fromBrandForOther to get that
        // brand's "-OTHER" entry or, failing that, OTHER.
        DriverModel driverModel = fromBrandForOther(brand.getBrand());
        if (driverModel != null) {
            return driverModel;
        }
        return OTHER;
    }

    /**
     * Redirects some entries of brand DriverBrand.MTDP to an entry of another brand. MTDP entries
     * absent from it, such as MTDP_58SHB, MTDP_619A and MTDP_OTHER, are returned as they are.
     */
    private static final EnumMap<DriverModel, DriverModel> MTDP_MODEL_MAPS = new EnumMap<DriverModel, DriverModel>(DriverModel.class);

    static {
        // Each put pairs an MTDP entry, used as the key, with its target, used as the value. For
        // example, MTDP_80L maps to BTP_U60.
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_POS88VE,DriverModel.POS88VE);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_80L,DriverModel.BTP_U60);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_2120TF,DriverModel.GP_2120TF);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_58MBIII,DriverModel.GP_58MBIII);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_58SHU,DriverModel.GP_iSH58);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_58ZH,DriverModel.GP_P3);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_9025,DriverModel.GP_9025T);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_XP_A1_58,DriverModel.XP_A1_58);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_58PL,DriverModel.RP_58PL);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_POS58IVE,DriverModel.GP_POS58IVE);
        MTDP_MODEL_MAPS.put(DriverModel.MTDP_253,DriverModel.S_L253);
    }

    /**
     * 映射false品牌到真实品牌
     *
     * @param modelname 型号
     * @return 型号
     */
    public static DriverModel mapToRealBrand(String modelname) {
        // Matches the name across all entries with no brand, so the first declared entry with that
        // exact string wins.
        DriverModel driverModel = fromModel(modelname);
        // Only entries of brand MTDP are redirected. For example, "MTDP-POS88VE" gives
        // MTDP_POS88VE, which maps to POS88VE, and "MTDP-58PL" gives MTDP_58PL, which maps to
        // RP_58PL.
        if(driverModel.mBrand == DriverBrand.MTDP){
            DriverModel realModel = MTDP_MODEL_MAPS.get(driverModel);
            // A null value means the MTDP entry has no pairing in MTDP_MODEL_MAPS, so the method
            // falls through and returns the entry found.
            if(realModel != null){
                return realModel;
            }
        }
        // Non-MTDP entries come back unchanged. "MTDP-619A" comes back here as TELPO_619A, because
        // that entry is declared first and its brand is Telpo.
        return driverModel;
    }

    /**
     * 根据型号查询型号
     *
     * @param modelname 型号名称
     * @return 型号
     */
    public static DriverModel fromModel(String modelname) {
        // Empty input, as judged by StringUtil.isEmpty, goes straight to OTHER without scanning.
        if (StringUtil.isEmpty(modelname)) {
            return OTHER;
        }
        // A linear scan over every constant, without the brand-keyed cache, because that cache
        // cannot be searched without knowing the brand.
        DriverModel[] driverModels = values();
        for (DriverModel driverModel : driverModels) {
            // Exact, case-sensitive equals, and the first hit in declaration order wins, so "V1s"
            // and "V1s-G" stay distinct and "v1s" matches neither.
            if (driverModel.getModel().equals(modelname)) {
                return driverModel;
            }
        }
        // Any name that matches no model string resolves to OTHER, whose brand is
        // DriverBrand.OTHER.
        return OTHER;
    }

    /**
     * The brand whose string forms the first half of this entry's key in mDriverModelCache.
     */
    public DriverBrand getBrand() {
        return mBrand;
    }

    public String getModel() {
        return model;
    }

    /**
     * The width given in the constant's declaration. For example, entries with type TSPL in this
     * file are all declared with WIDTH_50MM.
     */
    public PaperWidth getPaperWidth() {
        return mPaperWidth;
    }

    public DriverHardWareType getWareType() {
        return mWareType;
    }

    /**
     * True for entries declared with a last argument of true, such as the SUNMI, TELPO, MT_S4S and
     * MTDP_619A entries. Their "-OTHER" fallbacks are declared false.
     */
    public boolean isInner() {
        return isInner;
    }
}
