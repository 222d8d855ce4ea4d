package com.meituan.android.privacy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;

import com.meituan.msi.ApiPortal;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.dispather.IEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * MSI's screen-capture event (an ApiModule of the ServiceLoader table, started with each API
 * portal) watches the media store through the privacy-wrapped content resolver: a new image in the
 * collection while the page is in front reaches the container as "onUserCaptureScreen".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyContentResolverTest {

    @Test
    public void newImageWhileInFrontIsSentAsScreenCapture() {
        Application app = RuntimeEnvironment.getApplication();
        ApiPortalGlobalEnv.init(app, null);
        List<String> events = new ArrayList<>();
        ApiPortal.Builder builder = new ApiPortal.Builder();
        builder.setActivityContext(new IActivityContext() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public Lifecycle.State getLifecycleState() {
                return Lifecycle.State.RESUMED;
            }

            @Override
            public void startActivityForResult(int requestCode, Intent intent, IActivityResultCallBack callBack) {
            }
        });
        builder.setEventDispatcher(new IEventDispatcher() {
            @Override
            public void dispatch(EventType type, String name, String data, BroadcastEvent event) {
                events.add(name);
            }

            @Override
            public void dispatchInner(String to, String eventName) {
            }
        });
        // Held to the end: the observer reaches the module only through a weak reference, so a
        // dropped portal lets a GC before the change collect the module and lose the event.
        ApiPortal portal = builder.build();

        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), null);

        assertEquals(1, events.stream().filter("onUserCaptureScreen"::equals).count());
        portal.onDestroy();
    }
}
