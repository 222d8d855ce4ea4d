package com.meituan.metrics.sampler;

import android.app.Activity;

/**
 * A periodic performance sampler (cpu, memory, fps): a page's event opens when its activity
 * starts and is reported when it stops; each sample adds one reading to the open events.
 */
public interface MetricsSampler {

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void sample();
}
