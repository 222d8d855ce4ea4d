/*
 * Holds two TraceInfo references, a primary and a secondary one. They are read through
 * IInternalData and written only through the nested InternalDataEditor, which reaches the private
 * fields directly. The two editor utilities have the same effect: each sets both references to
 * null. Nothing synchronizes these accesses. The editor's target is not final but is assigned only
 * in its constructor, so each editor works on one InternalData.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IInternalData;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;

public class InternalData implements IInternalData {
    private TraceInfo primaryTraceInfo;
    private TraceInfo secondaryTraceInfo;

    @Override
    public TraceInfo getTraceInfo() {
        // Returns the value stored by setPrimaryTraceInfo.
        return primaryTraceInfo;
    }

    @Override
    public TraceInfo getBackupTraceInfo() {
        // Returns the value stored by setSecondaryTraceInfo.
        return secondaryTraceInfo;
    }

    public static class InternalDataEditor {
        @NonNull
        private InternalData internalData;

        public InternalDataEditor(@NonNull InternalData internalData) {
            this.internalData = internalData;
        }

        //---------setter----------------------------

        public void setPrimaryTraceInfo(TraceInfo traceInfo) {
            internalData.primaryTraceInfo = traceInfo;
        }

        public void setSecondaryTraceInfo(TraceInfo secondaryTraceInfo) {
            internalData.secondaryTraceInfo = secondaryTraceInfo;
        }

        //---------util----------------------------

        public void clearTraceInfos() {
            // Nulls both traces, exactly as resetTraceInfos does.
            setPrimaryTraceInfo(null);
            setSecondaryTraceInfo(null);
        }

        public void resetTraceInfos() {
            // Nulls both traces, exactly as clearTraceInfos does.
            setPrimaryTraceInfo(null);
            setSecondaryTraceInfo(null);
        }

        public @NonNull
        InternalData getInternalData() {
            return internalData;
        }
    }
}
