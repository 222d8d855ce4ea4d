/*
 * Identifies a driver by brand, model, driver type, version, print type and chosen instruction
 * set, and supplies instruction sets typed for ESC or TSPL use. The two constructors fill
 * different subsets of fields and leave the rest null until a setter fills them. Equality and
 * hashing cover all six fields, so an instance works as a key only while those fields stay
 * unchanged.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.MTInstructionSet;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.utils.CommonUtils;

import java.util.Arrays;

public class DriverParams
{
    /**
     * 品牌
     */
    private DriverBrand brand;
    /**
     * 型号
     */
    private DriverModel model;
    /**
     * 驱动类型
     */
    private DriverType driverType;
    /**
     * 驱动版本
     */
    private DriverVersion driverVersion;
    /**
     * 打印类型
     */
    private PrintType printType;
    /**
     * 指令集选择器
     */
    private InstructionSet instructionSet;

    /**
     * Leaves driverType, driverVersion, printType and instructionSet null.
     */
    public DriverParams(DriverBrand brand, DriverModel model)
    {
        this.brand = brand;
        this.model = model;
    }

    @Override
    public boolean equals(Object object)
    {
        // Accepts any DriverParams, including subclasses, through instanceof. All six fields must
        // match through CommonUtils.isEqualNullSafe for the result to be true.
        boolean isObjectEqual = false;

        if (object != null && object instanceof DriverParams)
        {
            DriverParams driverParams = (DriverParams) object;
            if (CommonUtils.isEqualNullSafe(driverParams.brand, brand) &&
                    CommonUtils.isEqualNullSafe(driverParams.model, model) &&
                    CommonUtils.isEqualNullSafe(driverParams.driverVersion, driverVersion) &&
                    CommonUtils.isEqualNullSafe(driverParams.printType, printType) &&
                    CommonUtils.isEqualNullSafe(driverParams.instructionSet, instructionSet) &&
                    CommonUtils.isEqualNullSafe(driverParams.driverType, driverType))
            {
                isObjectEqual = true;
            }
        }

        return isObjectEqual;
    }

    @Override
    public int hashCode()
    {
        // Uses the same six fields as equals, so equal objects share a hash code; Arrays.hashCode
        // accepts null fields.
        return Arrays.hashCode(new Object[]{brand, model, driverType, driverVersion, printType, instructionSet});
    }

    /**
     * Returns the stored set when it is an EscInstructionSet. Otherwise, including when it is null
     * or a TSPL set, it builds a new MTInstructionSet on every call without storing it, so changes
     * made to that fallback are lost on the next call.
     */
    public EscInstructionSet smartCastEscInstructionSet()
    {
        if (instructionSet instanceof EscInstructionSet)
        {
            return (EscInstructionSet) instructionSet;
        }
        return new MTInstructionSet();
    }

    /**
     * Follows the same pattern as the ESC cast: a stored TsplInstructionSet is returned as it is,
     * and anything else gets a fresh CommonTsplInstructionSet on each call.
     */
    public TsplInstructionSet smartCastTsplInstructionSet()
    {
        if (instructionSet instanceof TsplInstructionSet)
        {
            return (TsplInstructionSet) instructionSet;
        }
        return new CommonTsplInstructionSet();
    }

    /**
     * Shows the instruction set only by its class, or null, rather than by its own text.
     */
    @Override
    public String toString()
    {
        return "DriverParams{" +
                "brand=" + brand +
                ", model=" + model +
                ", driverType=" + driverType +
                ", driverVersion=" + driverVersion +
                ", printType=" + printType +
                ", instructionSet=" + (instructionSet == null ? null : instructionSet.getClass()) +
                '}';
    }

    /**
     * Leaves model and driverVersion null.
     */
    public DriverParams(DriverBrand brand, DriverType driverType, PrintType printType, InstructionSet instructionSet)
    {
        this.brand = brand;
        this.driverType = driverType;
        this.printType = printType;
        this.instructionSet = instructionSet;
    }

    public DriverBrand getBrand()
    {
        return brand;
    }

    public DriverType getDriverType()
    {
        return driverType;
    }

    public DriverVersion getDriverVersion()
    {
        return driverVersion;
    }

    public InstructionSet getInstructionSet()
    {
        return instructionSet;
    }

    public DriverModel getModel()
    {
        return model;
    }

    public PrintType getPrintType()
    {
        return printType;
    }

    public void setBrand(DriverBrand brand)
    {
        this.brand = brand;
    }

    public void setDriverType(DriverType driverType)
    {
        this.driverType = driverType;
    }

    public void setDriverVersion(DriverVersion driverVersion)
    {
        this.driverVersion = driverVersion;
    }

    public void setInstructionSet(InstructionSet instructionSet)
    {
        this.instructionSet = instructionSet;
    }

    public void setModel(DriverModel model)
    {
        this.model = model;
    }

    public void setPrintType(PrintType printType)
    {
        this.printType = printType;
    }
}
