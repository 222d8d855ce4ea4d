/*
 * Picks one sample type for a bundle from three rate and bound pairs read from its JSON. The draws
 * are tried in order (disabled, then base info, then cell info), and SAMPLE_NONE is returned when
 * all three fail. A missing key keeps 1000. For example, disabled rate 0, base info rate 200 with
 * bound 1000, and cell info left at 1000 gives base info 20% of the time and cell info otherwise.
 */
package com.dianping.shield.component.shielder.base;

import java.util.Random;

import org.json.JSONObject;

public class SampleConfig {
    private int disabledSampleRate = 1000;
    private int disabledSampleBound = 1000;
    private int baseInfoSampleRate = 1000;
    private int baseInfoSampleBound = 1000;
    private int cellInfoSampleRate = 1000;
    private int cellInfoSampleBound = 1000;
    private final Random random = new Random();

    /**
     * A null config keeps every default, so selectSampleType then always returns SAMPLE_DISABLED.
     */
    public SampleConfig(JSONObject sampleConfig) {
        if (sampleConfig != null) {
            disabledSampleBound = sampleConfig.optInt("disabled_sample_bound", disabledSampleBound);
            disabledSampleRate = sampleConfig.optInt("disabled_sample_rate", disabledSampleRate);
            baseInfoSampleBound = sampleConfig.optInt("base_info_sample_bound", baseInfoSampleBound);
            baseInfoSampleRate = sampleConfig.optInt("base_info_sample_rate", baseInfoSampleRate);
            cellInfoSampleBound = sampleConfig.optInt("cell_info_sample_bound", cellInfoSampleBound);
            cellInfoSampleRate = sampleConfig.optInt("cell_info_sample_rate", cellInfoSampleRate);
        }
    }

    public int selectSampleType() {
        // nextInt(bound) gives 0..bound-1 and passes when it is < rate. With the defaults
        // (1000/1000) this always passes, so the default result is SAMPLE_DISABLED. A rate of 0
        // never passes. A bound of 0 or less throws IllegalArgumentException.
        if (random.nextInt(disabledSampleBound) < disabledSampleRate) {
            return ReportConfig.SAMPLE_DISABLED;
        }
        // This is reached only when the first draw fails, so the chances multiply: disabled
        // 500/1000 and base info 500/1000 give base info about 25%.
        if (random.nextInt(baseInfoSampleBound) < baseInfoSampleRate) {
            return ReportConfig.SAMPLE_BASE_INFO;
        }
        if (random.nextInt(cellInfoSampleBound) < cellInfoSampleRate) {
            return ReportConfig.SAMPLE_CELL_INFO;
        }
        return ReportConfig.SAMPLE_NONE;
    }
}
