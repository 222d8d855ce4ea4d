/*
 * One step's start and end times; clone's shallow copy suffices, since the fields are primitives
 * and an enum.
 */
package com.meituan.android.mrn.monitor.pageLoadStep;

public class StepUnion implements Cloneable {
    public StepName stepName;
    public long startTime;
    public long endTime;
    @Override
    public StepUnion clone() throws CloneNotSupportedException {
        return (StepUnion) super.clone();
    }
}
