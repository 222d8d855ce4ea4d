/*
 * Single-letter phase codes stored in PerfEvent.phase and written out as its ph key.
 */
package com.meituan.msc.util.perf;

public interface PerfEventPhase {
    String PHASE_COMPLETE = "X";
    String PHASE_BEGIN = "B";
    String PHASE_END = "E";

    /**
     * Instant event without duration.
     */
    String PHASE_INSTANT = "i";

}
