package com.meituan.android.mrn.module;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The config module JS asks synchronously: its answers come from MRN's common config, which reads
 * the registered default until the horn config of the namespace says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNNativeToJSConfigModuleTest {

    private static final String NAMESPACE = "mrn_common_config_android";

    private MRNNativeToJSConfigModule module;
    private String hornKey;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextGetter.setAppContext(app);
        module = new MRNNativeToJSConfigModule(new ReactApplicationContext(app));
        hornKey = MRNFeatureConfigManager.getFullKey(NAMESPACE, null);
    }

    @After
    public void tearDown() {
        HornConfigs.put(hornKey, null);
    }

    @Test
    public void errorLimitFollowsTheHornSwitch() {
        assertEquals("MRNNativeToJSConfig", module.getName());
        // registered default: off, and with no running bundle the whitelist gives no answer either
        assertFalse(module.shouldReportErrorLimit());

        HornConfigs.put(hornKey, "{\"shouldReportErrorLimitALL\":true}");
        assertTrue(MRNCommonConfig.getInstance().isReportErrorLimitAllEnabled());
        assertTrue(module.shouldReportErrorLimit());

        // a later horn change is heard at once
        HornConfigs.put(hornKey, "{\"shouldReportErrorLimitALL\":false}");
        assertFalse(module.shouldReportErrorLimit());
    }

    @Test
    public void debugValueWinsOverHornWhileDebugging() {
        HornConfigs.put(hornKey, "{\"shouldReportErrorLimitALL\":true}");
        MRNFeatureConfigManager.debugHandler.setValue(MRNCommonConfig.shouldReportErrorLimitAllKey, false);
        try {
            boolean debugSlot = MRNFeatureConfigManager.debugHandler.getValueSlot(MRNCommonConfig.shouldReportErrorLimitAllKey) != null;
            // the debug slot exists only in debuggable builds; otherwise horn decides
            assertEquals(!debugSlot, module.shouldReportErrorLimit());
        } finally {
            MRNFeatureConfigManager.debugHandler.setValue(MRNCommonConfig.shouldReportErrorLimitAllKey, null);
        }
    }
}
