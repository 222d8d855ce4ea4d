/*
 * Maps device models to instruction set options through annotations on constant fields. Each
 * @Driver names one or more DriverModel values, and its @InstructionSet overrides options such as
 * the ESC instruction class, the cut paper, cash box and beep switches, and image and resolution
 * values. Interface fields are implicitly public static final, so each one is a constant null and
 * only its annotations carry meaning. Several entries repeat the same options for different model
 * groups.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.parser.instruction.BumpInstructionSet;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.EPSONInstructionSet;
import com.sankuai.erp.core.parser.instruction.HiStoneEscInstructionSet;
import com.sankuai.erp.core.parser.instruction.VellerelEscInstructionSet;
import com.sankuai.erp.core.parser.instruction.ProfessionInstructionSet;
import com.sankuai.erp.core.parser.instruction.TelpoEscInstrutionSet;
import com.sankuai.erp.core.registry.Driver;
import com.sankuai.erp.core.registry.DriverInstructionSetRegistry;
import com.sankuai.erp.core.registry.InstructionSet;
import com.sankuai.erp.core.registry.PrinterRegistry;

/**
 * android 驱动指令集变更接口
 */
@PrinterRegistry
public interface AndroidDriverInstructionSetRegistry extends DriverInstructionSetRegistry {

    /**
     * Only cash box and beep are turned off, so paper cutting keeps its default; sunmiT1Set uses
     * the same options.
     */
    @Driver(model = DriverModel.TELPO_650_mt1)
    @InstructionSet(supportCashBox = false, supportBeep = false)
    DriverInstructionSet telpo650Mt1Set = null;

    /**
     * Cutting, cash box and beep are off with the default ESC class; s25Set and sunmiV1Set declare
     * the same options.
     */
    @Driver(model = {DriverModel.TELPO_618A, DriverModel.MTDP_618A, DriverModel.TELPO_650, DriverModel.TELPO_OTHER})
    @InstructionSet(supportCutPaper = false, supportCashBox = false, supportBeep = false)
    DriverInstructionSet telpoLowEndSet = null;

    /**
     * Adds the Telpo ESC instruction class to the three disabled features.
     */
    @Driver(model = {DriverModel.TELPO_619A, DriverModel.MTDP_619A})
    @InstructionSet(escInstruction = TelpoEscInstrutionSet.class, supportCutPaper = false, supportCashBox = false, supportBeep = false)
    DriverInstructionSet telpo619Set = null;

    @Driver(model = {DriverModel.S25, DriverModel.S25X, DriverModel.Sb_OTHER})
    @InstructionSet(supportCutPaper = false, supportCashBox = false, supportBeep = false)
    DriverInstructionSet s25Set = null;

    /**
     * The same as s25Set plus a maxHeightForBitmap of 2976.
     */
    @Driver(model = {DriverModel.S12, DriverModel.S12X})
    @InstructionSet(supportCutPaper = false, supportCashBox = false, supportBeep = false, maxHeightForBitmap = 2976)
    DriverInstructionSet s12Set = null;

    /**
     * Unlike the other S-series entries, the cash box stays enabled.
     */
    @Driver(model = {DriverModel.S23, DriverModel.S26})
    @InstructionSet(supportCutPaper = false, supportBeep = false)
    DriverInstructionSet s23Set = null;

    /**
     * Paper cutting stays enabled here, and this is the one difference from vellerelAposA8Set.
     */
    @Driver(model = {DriverModel.VELLEREL, DriverModel.VELLEREL_OTHER})
    @InstructionSet(escInstruction = VellerelEscInstructionSet.class, supportCashBox = false, supportBeep = false)
    DriverInstructionSet vellerelSet = null;

    /**
     * A8 differs from vellerelSet only by also disabling paper cutting.
     */
    @Driver(model = DriverModel.VELLEREL_APOS_A8)
    @InstructionSet(escInstruction = VellerelEscInstructionSet.class, supportCutPaper = false,
            supportCashBox = false, supportBeep = false)
    DriverInstructionSet vellerelAposA8Set = null;

    @Driver(model = {DriverModel.SUNMI_T1, DriverModel.SUNMI_L1531, DriverModel.SUNMI_L1531_D,
            DriverModel.SUNMI_T2, DriverModel.SUNMI_OTHER})
    @InstructionSet(supportCashBox = false, supportBeep = false)
    DriverInstructionSet sunmiT1Set = null;

    @Driver(model = {DriverModel.SUNMI_V1s, DriverModel.SUNMI_V1, DriverModel.SUNMI_V1s_G,
            DriverModel.SUNMI_P2})
    @InstructionSet(supportCutPaper = false, supportCashBox = false, supportBeep = false)
    DriverInstructionSet sunmiV1Set = null;

    /**
     * Only the ESC class and imageMode 3 are set; cut, cash box and beep keep their defaults.
     */
    @Driver(model = DriverModel.PROFESSION_OTHER)
    @InstructionSet(escInstruction = ProfessionInstructionSet.class, imageMode = 3)
    DriverInstructionSet professionSet = null;

    /**
     * The only entry using BumpInstructionSet, with setEndLines 8 where the two EPSON-class
     * entries use 9.
     */
    @Driver(model = DriverModel.KS_7645III)
    @InstructionSet(escInstruction = BumpInstructionSet.class,
            imageMode = 4,
            horizontalResolution = 160,
            verticalResolution = 144,
            setEndLines = 8,
            threshold = 180)
    DriverInstructionSet ks7645Set = null;

    /**
     * The same as btpM300Set except for threshold 180 instead of 200 and the added speed 4.7 with
     * supportSpeedControlFlow.
     */
    @Driver(model = DriverModel.EPSON_TM_U288)
    @InstructionSet(escInstruction = EPSONInstructionSet.class,
            imageMode = 4,
            horizontalResolution = 160,
            verticalResolution = 144,
            setEndLines = 9,
            threshold = 180,
            closeAbs = true,
            supportColor = true,
            supportBeep = false,
            speed = 4.7f,
            supportSpeedControlFlow = true)
    DriverInstructionSet epsonTmU288Set = null;

    @Driver(model = DriverModel.BTP_M300)
    @InstructionSet(escInstruction = EPSONInstructionSet.class,
            imageMode = 4,
            horizontalResolution = 160,
            verticalResolution = 144,
            setEndLines = 9,
            threshold = 200,
            closeAbs = true,
            supportColor = true,
            supportBeep = false)
    DriverInstructionSet btpM300Set = null;

    /**
     * mtL4Set declares the same options for a different model pair.
     */
    @Driver(model = {DriverModel.MT_S4S, DriverModel.MT_S4Sp})
    @InstructionSet(supportBeep = false, gratingSplitHeight = 32)
    DriverInstructionSet mtS4Set = null;

    @Driver(model = {DriverModel.MT_L4, DriverModel.MT_S4MINI})
    @InstructionSet(supportBeep = false, gratingSplitHeight = 32)
    DriverInstructionSet mtL4Set = null;

    /**
     * The only entry using CommonEscInstrutionSet; it also sets gratingSplitHeight 32, as the MT
     * entries do.
     */
    @Driver(model = DriverModel.CENTERM_K9)
    @InstructionSet(escInstruction = CommonEscInstrutionSet.class,
            supportCutPaper = false, supportCashBox = false, supportBeep = false,
            gratingSplitHeight = 32)
    DriverInstructionSet centermK9Set = null;

    /**
     * Beep and cutting stay enabled; only the cash box is turned off, and imageMode is 2.
     */
    @Driver(model = DriverModel.JQTEK_JLP352)
    @InstructionSet(supportCashBox = false, imageMode = 2)
    DriverInstructionSet jqtekJlp352Set = null;

    /**
     * Disables the same three features as the Telpo low-end group, with the HiStone ESC class.
     */
    @Driver(model = {DriverModel.HISTONE_HK526, DriverModel.HISTONE_OTHER})
    @InstructionSet(escInstruction = HiStoneEscInstructionSet.class,
            supportCutPaper = false, supportCashBox = false, supportBeep = false)
    DriverInstructionSet histoneSet = null;

}
