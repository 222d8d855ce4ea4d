package com.dianping.shield.component.shielder;

import static org.junit.Assert.assertEquals;

import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.base.SampleConfig;
import com.meituan.android.common.horn2.HornConfigs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shield's monitors sample each bundle by the "shielder_config" property of Shield's Horn config.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportConfigTest {

    @Test
    public void eachBundleOfTheHornConfigGetsItsSampleTypeAndOthersAreOff() {
        HornConfigs.put("shield_config", "{\"shielder_config\":\"{\\\"enabled\\\":true,\\\"sample_config\\\":{"
                + "\\\"shop\\\":{\\\"disabled_sample_rate\\\":-1,\\\"base_info_sample_rate\\\":1000},"
                + "\\\"order\\\":{\\\"disabled_sample_rate\\\":-1,\\\"base_info_sample_rate\\\":-1,\\\"cell_info_sample_rate\\\":1000}}}\"}");
        ReportConfig config = ReportConfig.getInstance();
        config.loadConfig();

        assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.getSampleType("shop|1.0"));
        assertEquals(ReportConfig.SAMPLE_CELL_INFO, config.getSampleType("order|2.3"));
        assertEquals(ReportConfig.SAMPLE_DISABLED, config.getSampleType("home|1.0"));

        // A config that is not JSON changes nothing.
        HornConfigs.put("shield_config", "{\"shielder_config\":\"not json\"}");
        config.loadConfig();
        assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.getSampleType("shop|1.0"));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void aTierWhoseRateIsZeroIsNeverPicked() throws Exception {
        SampleConfig config = new SampleConfig(new JSONObject("{\"disabled_sample_rate\":0}"));
        for (int i = 0; i < 20000; i++) {
            assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.selectSampleType());
        }
    }
}
