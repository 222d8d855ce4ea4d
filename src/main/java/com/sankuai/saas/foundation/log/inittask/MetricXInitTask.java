/*
 * Gives MetricX its app environment when the task runs. This is a new MetricXAppEnvironment whose
 * getters read the token, user id, uuid, versions, channel and APK hash on each call.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.metricx.MetricX;
import com.sankuai.saas.foundation.log.internal.MetricXAppEnvironment;

import java.util.Collections;
import java.util.List;

public class MetricXInitTask extends AuroraUITask {

    public MetricXInitTask(String name) {
        super(name);
    }

    private void initMetricX() {
        MetricX.getInstance()
                .setAppEnvironment(new MetricXAppEnvironment());
    }

    @Override
    public List<String> beforeTaskNames() {
        // Uses the same literal prerequisite name as BabelInitTask and WeaverInitTask.
        return Collections.singletonList("HORN_INIT_TASK_NAME");
    }

    @Override
    public void execute(final Application app) {
        initMetricX();
    }
}
