/*
 * Checks which failure state processVideo returns before any transcoding starts: a missing source
 * file, or a missing privacy token. Neither input file is ever created.
 */
package com.dianping.video;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.dianping.video.monitor.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessVideoFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getFilesDir();

    @Test
    public void aMissingSourceIsReportedBeforeAnyTranscode() {
        ProcessVideoFactory factory = new ProcessVideoFactory(context, new File(dir, "none.mp4").getPath(),
                new File(dir, "out.mp4").getPath(), "video-edit");
        // none.mp4 is never written, so the source check fails.
        assertSame(TaskState.SOURCE_NOT_FOUND, factory.processVideo());
    }

    @Test
    public void withoutAPrivacyTokenNothingIsRead() {
        // in.mp4 does not exist either, yet the result is the permission failure. The null token
        // is therefore checked before the source file.
        ProcessVideoFactory factory = new ProcessVideoFactory(context, new File(dir, "in.mp4").getPath(),
                new File(dir, "out.mp4").getPath(), null);
        assertSame(TaskState.PERMISSION_CHECK_FAILED, factory.processVideo());
    }
}
