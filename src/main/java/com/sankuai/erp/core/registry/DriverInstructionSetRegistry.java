/*
 * Declares printer-model settings as annotations on null interface constants. @Driver lists the
 * models a field covers, and @InstructionSet overrides the defaults of that annotation type, which
 * is retained at runtime so its values can be read by reflection. The field values themselves are
 * always null; only the annotations carry data. Fields differ mainly in which ESC instruction
 * class they name, grating split height, cut-paper and beep support, and maximum bitmap height.
 */
package com.sankuai.erp.core.registry;

import static com.sankuai.erp.core.bean.DriverModel.*;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.parser.instruction.BumpInstructionSet;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.EscFontInstructionSet;
import com.sankuai.erp.core.parser.instruction.GeneralInstructionSet;
import com.sankuai.erp.core.parser.instruction.MTPrtEscInstructionSet;
import com.sankuai.erp.core.parser.instruction.SNBCEscInstructionSet;
import com.sankuai.erp.core.parser.instruction.SNBCNsdEscInstructionSet;

/**
 * 指令集
 */
@PrinterRegistry
public interface DriverInstructionSetRegistry {

    @Driver(model = {POS88VE, SP_POS587, POS88VE, SPRT_OTHER, MTDP_POS88VE, XP_470B, OTHER})
    @InstructionSet
    DriverInstructionSet pos88veInstructionSet = null;
    //支持光栅 GP POS58IVE
    @Driver(model = {MTDP_POS58IVE, GP_POS58IVE})
    @InstructionSet(gratingSplitHeight = 32)
    DriverInstructionSet mtdpGpPos58iveInstructionSet = null;
    //不支持光栅
    @Driver(model = {BTP_U60, MTDP_80L, BTP_OTHER})
    @InstructionSet(escInstruction = SNBCEscInstructionSet.class)
    DriverInstructionSet snbcBtpInstructionSet = null;
    //BTP U80
    //support grating, speicfy cmd class, set grating height
    @Driver(model = {BTP_U80})
    @InstructionSet(escInstruction = SNBCEscInstructionSet.class, gratingSplitHeight = 32)
    DriverInstructionSet snbcBtpU80InstructionSet = null;
    /**
     * Only the ESC class is changed; every other value stays at its default.
     */
    @Driver(model = {MT80_LAN})
    @InstructionSet(escInstruction = SNBCNsdEscInstructionSet.class)
    DriverInstructionSet snbcNsdInstructionSet = null;
    /**
     * Only cutting is turned off; beep keeps its default of true.
     */
    @Driver(model = {XP_233B, XP_350B, XP_360B, MTPRT_237B_L, XP_237B_L})
    @InstructionSet(supportCutPaper = false)
    DriverInstructionSet xpNoCutPaperInstructionSet = null;

    /**
     * All defaults, the same values as the first field, but for a separate model list.
     */
    @Driver(model = {XP_58K, XP_58IIE, XP_58IIIK, XP_T58K, XP_C2008, XP_Q200II, XP_OTHER, MTDP_XP_A1_58, XP_A1_58,
                     XP_N160II, GP_3150TIN, EPSON_OTHER})
    @InstructionSet
    DriverInstructionSet xp58InstructionSet = null;

    /**
     * Differs from the previous field only in gratingSplitHeight: 32 instead of Integer.MAX_VALUE.
     */
    @Driver(model = {XP_58IIIA, XP_58IIH, XP_Q200, XP_C230})
    @InstructionSet(gratingSplitHeight = 32)
    DriverInstructionSet xp58GratingInstructionSet = null;

    /**
     * Uses the MTPrt class with a grating height of 32, and turns off both cutting and beep.
     */
    @Driver(model = {MTPRT_58A, XP_58IIHT, MTPRT_58IIHT})
    @InstructionSet(escInstruction = MTPrtEscInstructionSet.class
            , gratingSplitHeight = 32
            , supportCutPaper = false, supportBeep = false)
    DriverInstructionSet mtPrtInstructionSet = null;
    /**
     * Same class and grating height as above, but cutting and beep keep their defaults.
     */
    @Driver(model = MTPRT_80A)
    @InstructionSet(escInstruction = MTPrtEscInstructionSet.class, gratingSplitHeight = 32)
    DriverInstructionSet mtPrt80InstructionSet = null;
    /**
     * Overrides the values the other fields leave alone: resolutions of 160 and 144 against the
     * 203 default, imageMode 0x04 against 1, and 8 end lines against 4.
     */
    @Driver(model = {KS_7645III})
    @InstructionSet(escInstruction = BumpInstructionSet.class
            , horizontalResolution = 160
            , verticalResolution = 144
            , imageMode = 0x04
            , setEndLines = 8
    )
    DriverInstructionSet bumpKs7645InstructionSet = null;

   //GP ESC S-L407
    @Driver(model = {S_L407, GP_L407, GP_3120TU, GP_3120TL, GP_5890XIII, GP_5890XIV, LNNP_5801, LONG_FLY_ACS_15_C2
                    , GP_2120TU, GP_58MBIII_PLUS, LNKP_5802, LNULP_5803, GP_2120TF, GP_L801601, GP_C80180I, GP_9025T,
                     GP_UBL,GP_3150TN,MTDP_58ZH,GP_P3,MTDP_2120TF,MTDP_9025,GP_OTHER})
    @InstructionSet
    DriverInstructionSet gpInstructionSet = null;
    /**
     * Default ESC class with gratingSplitHeight of 32.
     */
    @Driver(model = {S_L253, MTDP_253, GP_58130IVC, GP_U80250I, GP_L80160II})
    @InstructionSet(gratingSplitHeight = 32)
    DriverInstructionSet sL253InstructionSet = null;
    /**
     * Font instruction set, with every other value at its default.
     */
    @Driver(model = {DriverModel.RP588, DriverModel.RP80VI, DriverModel.MTDP_58PL, DriverModel.RP80_UP, DriverModel.RP_58PL, DriverModel.RP_OTHER})
    @InstructionSet(escInstruction = EscFontInstructionSet.class)
    DriverInstructionSet rp588InstructionSet = null;

    /**
     * On top of the font class, adds a grating height of 32, no cutting or beep, and a bitmap
     * height cap of 2976 instead of 1984.
     */
    @Driver(model = {DriverModel.RP58A})
    @InstructionSet(escInstruction = EscFontInstructionSet.class, gratingSplitHeight = 32, supportCutPaper = false,
                    supportBeep = false, maxHeightForBitmap = 2976)
    DriverInstructionSet rp58aInstructionSet = null;

    @Driver(model = {DriverModel.RP325_L, RP325})
    @InstructionSet(escInstruction = EscFontInstructionSet.class)
    DriverInstructionSet rp325InstructionSet = null;
    /**
     * Like the previous field's class, with gratingSplitHeight of 32 added.
     */
    @Driver(model = {DriverModel.RP325_U})
    @InstructionSet(escInstruction = EscFontInstructionSet.class, gratingSplitHeight = 32)
    DriverInstructionSet rp325UInstructionSet = null;

    /**
     * Font class with cutting and beep turned off but no grating.
     */
    @Driver(model = {DriverModel.AK_R58AU})
    @InstructionSet(escInstruction = EscFontInstructionSet.class, supportCutPaper = false, supportBeep = false)
    DriverInstructionSet akR58auInstructionSet = null;


    @Driver(model = RP58B)
    @InstructionSet(supportBeep = false)
    DriverInstructionSet rp58bInstructionSet = null;

    @Driver(model = {DriverModel.AB_5886, DriverModel.AB_OTHER})
    @InstructionSet(supportBeep = false)
    DriverInstructionSet ab5886InstructionSet = null;

    /**
     * Caps bitmap height at 96, far below the 1984 default.
     */
    @Driver(model = {DriverModel.ZQ_AB_88H, DriverModel.ZQ_OTHER, DriverModel.HS_58901})
    @InstructionSet(maxHeightForBitmap = 96)
    DriverInstructionSet zqAb88hInstructionSet = null;

    /**
     * No cutting or beep, with a bitmap cap of 2976.
     */
    @Driver(model = {DriverModel.RP58A_U, DriverModel.GP_A2,DriverModel.LNUP_5800,DriverModel.SP_POS587U, DriverModel.MTDP_58SHB})
    @InstructionSet(supportCutPaper = false, supportBeep = false, maxHeightForBitmap = 2976)
    DriverInstructionSet rp58aUInstructionSet = null;
    /**
     * Same as the previous field, plus gratingSplitHeight of 32.
     */
    @Driver(model = {MTDP_58MBIII, DriverModel.GP_58MBIII, DriverModel.GP_iSH58, MTDP_58SHU})
    @InstructionSet(supportCutPaper = false, supportBeep = false, gratingSplitHeight = 32, maxHeightForBitmap = 2976)
    DriverInstructionSet mtdp58mbiiiInstructionSet = null;
    /**
     * No cutting or beep, with the bitmap height capped at 384.
     */
    @Driver(model = {DriverModel.T802E, DriverModel.HB_OTHER})
    @InstructionSet(supportCutPaper = false, supportBeep = false,maxHeightForBitmap = 384)
    DriverInstructionSet t802eInstructionSet = null;

    /**
     * 一加一小票打印机
     */

     @Driver(model = ONE_PLUS_ONE_C_P8W)
     @InstructionSet(escInstruction = CommonEscInstrutionSet.class, setEndLines = 9, gratingSplitHeight = 32,
             supportCutPaper = false, supportBeep = false)
     DriverInstructionSet onePlusOneInstructionSet = null;

    /**
     * epsonTmT82
     */

    @Driver(model = {DriverModel.EPSON_TM_T82})
    @InstructionSet(escInstruction = GeneralInstructionSet.class,gratingSplitHeight = 32,maxHeightForBitmap = 32)
    DriverInstructionSet epsonTmT82InstructionSet = null;


}
