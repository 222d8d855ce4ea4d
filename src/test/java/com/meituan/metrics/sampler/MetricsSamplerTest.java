/*
 * After the metrics init task and one set-up activity, checks that the cpu and memory samplers
 * have process-wide events and that they keep sampling. It runs ThreadManager's looper for three
 * seconds of Robolectric's scheduler time instead of real time, and it counts the cpu samples
 * against the count taken before that span.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;
import android.app.Application;

import com.meituan.metrics.sampler.cpu.ProcessCpuEvent;
import com.meituan.metrics.sampler.memory.ProcessMemoryEvent;
import com.meituan.metrics.util.thread.ThreadManager;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log bundle's metrics init task starts the samplers: while a page runs, the cpu and memory
 * samplers take a reading every second into their process-wide events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsSamplerTest {

    @Test
    public void theSamplersTakeAReadingEachSecond() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        // A running page is needed for sampling to go on, so one is fully set up here.
        Robolectric.buildActivity(Activity.class).setup();

        ProcessCpuEvent event = MetricsSamplerManager.getInstance().getCpuSampler().getProcessEvent();
        assertNotNull(event);
        // Counted from here, because samples may already have been taken during start and setup.
        int before = event.getSampleCount();
        ProcessMemoryEvent memory = MetricsSamplerManager.getInstance().getMemorySampler().getProcessEvent();
        assertNotNull(memory);
        // Three seconds at one reading per second; asking for at least two new samples leaves room
        // for where the first tick falls.
        shadowOf(ThreadManager.getInstance().getLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(event.getSampleCount() - before >= 2);
        // the Java heap in use, in KB
        assertTrue(memory.hasData());
        // A value above zero shows that a real heap reading was taken, not just an empty event.
        assertTrue(memory.getValue() > 0);
    }
}
