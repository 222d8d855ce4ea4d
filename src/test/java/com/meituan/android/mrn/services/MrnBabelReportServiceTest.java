/*
 * Loads the report service under its key and feeds it params built with the builder. Results are
 * compared by identity with the shared FAIL and SUCCESS objects. The failing cases are a null
 * param, a missing tag, empty options and a horn switch with no config. The passing case must
 * write a log entry whose message carries the tag, the report channel, the container name and the
 * option.
 */
package com.meituan.android.mrn.services;

import android.app.Application;

import com.meituan.android.mrn.base.service.IMrnService;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportParam;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportResult;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportUtil;
import com.meituan.android.mrn.common.AppContextGetter;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The "mrn.babel.report" service as the service table hands it out: it rejects bad requests and
 * sends a good one to Babel with the container fields added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MrnBabelReportServiceTest {

    private IMrnService service;

    @Before
    public void setUp() {
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        // Exactly one implementation must be registered under the key, or setUp fails.
        List<IMrnService> services = ServiceLoader.loadServices(IMrnService.class, MrnBabelReportUtil.SERVICE_KEY);
        assertEquals(1, services.size());
        service = services.get(0);
        // Proves the loaded service is the MRN report service before any invoke.
        assertTrue(service instanceof MrnBabelReportService);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rejectsBadRequestsAndReportsGoodOnes() {
        Map<String, Object> options = new HashMap<>();
        options.put("k", "v");

        assertSame(MrnBabelReportResult.FAIL, service.invoke(null));
        // Options but no tag.
        assertSame(MrnBabelReportResult.FAIL, service.invoke(new MrnBabelReportParam.Builder<>().options(options).build()));
        // A tag but an empty options map also fails.
        assertSame(MrnBabelReportResult.FAIL, service.invoke(new MrnBabelReportParam.Builder<>().tag("t")
                .options(Collections.emptyMap()).build()));
        // a horn switch with no config counts as off
        assertSame(MrnBabelReportResult.FAIL, service.invoke(new MrnBabelReportParam.Builder<>().tag("t")
                .hornKey("mrn_no_such_switch").options(options).build()));

        // Clears earlier log lines so get(0) below is this call's report.
        ShadowLog.clear();
        assertSame(MrnBabelReportResult.SUCCESS, service.invoke(new MrnBabelReportParam.Builder<>().tag("MyTag")
                .options(options).build()));
        String logged = ShadowLog.getLogsForTag("Babel").get(0).msg;
        // Each option pair appears in the message as key=value, beside the fields the service
        // adds.
        assertTrue(logged, logged.contains("tag=MyTag") && logged.contains("channel=prism-report-mrn")
                && logged.contains("containerName=MRN") && logged.contains("k=v"));
    }
}
