package com.sankuai.scsx.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An MSI API that needs location asks for it through the guard (the system's prompt), then answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MsiPermissionGuardTest {

    @Test
    public void theNetworkStatusAnswersOnceLocationIsAllowed() {
        PromptedCalls calls = new PromptedCalls(null, "允许");
        List<String> answers = new ArrayList<>();

        ReactApplicationContext context = new ReactApplicationContext(calls.page);
        MSIBridgeModule msi = new MSIBridgeModule(context);
        context.onHostResume(calls.page);

        msi.invoke("{\"name\":\"getNetworkStatus\",\"scope\":\"default\",\"args\":{}}",
                args -> answers.add("success " + args[0]), args -> answers.add("fail " + args[0]));
        AppHost.settle();
        assertEquals("it waits for the prompt's answer", 0, answers.size());
        calls.host.afterCall(calls.page);

        assertEquals(answers.toString(), 1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("success ") && answers.get(0).contains("\"isConnected\""));
    }
}
