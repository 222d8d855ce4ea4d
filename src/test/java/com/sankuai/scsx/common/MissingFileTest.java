package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Compressing an image that is not there fails to decode it and leaves no file behind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowDeviceOpen.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissingFileTest {

    @Test
    public void aMissingImageStaysMissing() {
        File none = new File("app-data-none.jpg").getAbsoluteFile();
        // This clears a file left from an earlier run; the result of delete is not checked.
        none.delete();
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略"), 8);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(screens.get(screens.size() - 1).activity).call("ImageUtil.compress({\"path\":\"file://" + none + "\",\"maxSize\":100})",
                    () -> host.afterCall(screens.get(screens.size() - 1).activity));
        } finally {
            // Output is restored in finally, so a throwing call does not keep swallowing later
            // output.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("reject: -1, 图片解码失败"));
        // The compress call must not have written a file at the missing path.
        assertFalse(none.exists());
    }
}
