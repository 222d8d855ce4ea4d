/*
 * Pairs a TSPL instruction set with an ESC instruction set so that a driver carries both. clone
 * makes a shallow super.clone and then clones each of the two sets again, so the copy holds its
 * own set objects rather than the original's.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;

/**
 * @Description: 驱动指令集，持有TsplInstructionSet、EscInstructionSet
 */

public class DriverInstructionSet implements Cloneable
{
    /**
     * TSPL指令集
     */
    private TsplInstructionSet tsplInstructionSet;

    /**
     * ESC指令集
     */
    private EscInstructionSet escInstructionSet;

    public DriverInstructionSet(TsplInstructionSet tsplInstructionSet, EscInstructionSet escInstructionSet)
    {
        this.tsplInstructionSet = tsplInstructionSet;
        this.escInstructionSet = escInstructionSet;
    }

    /**
     * Both fields must be non-null, because clone is called on each of them; a null set raises
     * NullPointerException. A CloneNotSupportedException from either set passes up to the caller.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public DriverInstructionSet clone() throws CloneNotSupportedException
    {
        DriverInstructionSet cloneSet = (DriverInstructionSet) super.clone();
        cloneSet.tsplInstructionSet = (TsplInstructionSet) tsplInstructionSet.clone();
        cloneSet.escInstructionSet = (EscInstructionSet) escInstructionSet.clone();
        return cloneSet;
    }

    public EscInstructionSet getEscInstructionSet()
    {
        return escInstructionSet;
    }

    public TsplInstructionSet getTsplInstructionSet()
    {
        return tsplInstructionSet;
    }

    public void setEscInstructionSet(EscInstructionSet escInstructionSet)
    {
        this.escInstructionSet = escInstructionSet;
    }

    public void setTsplInstructionSet(TsplInstructionSet tsplInstructionSet)
    {
        this.tsplInstructionSet = tsplInstructionSet;
    }

    @Override
    public String toString()
    {
        return "DriverInstructionSet{" +
                "tsplInstructionSet=" + tsplInstructionSet +
                ", escInstructionSet=" + escInstructionSet +
                '}';
    }
}
