package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The retail plug-in's "IMSDKBridge" module on an MRN page: a file is legal when readable and of
 * the size the page gives; asking for emotion packages with no emotion service in the IM SDK is
 * rejected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class IMSDKModuleTest {

    /** What reaches a promise: the value, or "reject" and the rejection's code. */
    private static final class Answer implements Promise {
        final List<Object> values = new ArrayList<>();

        public void resolve(Object value) {
            values.add(value);
        }

        public void reject(String code, String message) {
            values.add("reject " + code);
        }

        public void reject(String code, Throwable throwable) {
            values.add("reject " + code);
        }

        public void reject(String code, String message, Throwable throwable) {
            values.add("reject " + code);
        }

        public void reject(Throwable throwable) {
            values.add("reject");
        }
    }

    @Test
    public void moduleAnswersFileAndEmotionCalls() throws Exception {
        ReactApplicationContext context = (ReactApplicationContext) MSIViewManagerTest.openPage().getCurrentReactContext();
        IMSDKModule module = new IMSDKModule(context);
        assertEquals("IMSDKBridge", module.getName());

        File file = new File(context.getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5]);
        }
        Answer answer = new Answer();
        module.checkFileLegal(file.getPath(), "5", answer);
        module.checkFileLegal(file.getPath(), "6", answer);
        module.checkFileLegal(file.getPath(), "five", answer);
        module.checkFileLegal(new File(context.getCacheDir(), "none").getPath(), "0", answer);
        assertEquals(Arrays.<Object>asList(true, false, false, false), answer.values);

        answer = new Answer();
        module.fetchPackages(Arguments.makeNativeArray(Collections.singletonList("p1")), answer);
        module.fetchPackages(null, answer);
        assertEquals(Arrays.<Object>asList("reject", "reject fetchPackages"), answer.values);
    }
}
