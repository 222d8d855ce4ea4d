/*
 * Drives SoundPoolUtils.playBeep against Robolectric's shadow SoundPool. Each test registers a
 * listener that counts its onComplete calls, then reads the private static soundPool field by
 * reflection. It fakes the load of the beep resource through that pool's shadow and counts the
 * completions that follow. The second test clears the static pool and load flag first, so that
 * both of its requests arrive before any load has finished.
 */
package com.meituan.sankuai.navisdk.utils;

import android.app.Application;
import android.media.SoundPool;

import com.meituan.sankuai.navisdk.api.R;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beep before a navigation announcement: it comes from the app's raw sound mtnv_tts_beep, and
 * plays once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundPoolUtilsTest {

    @Test
    public void beepPlaysTheAppsBeepSoundOnceLoaded() {
        AppProxy.setContext(RuntimeEnvironment.getApplication());
        AtomicInteger completed = new AtomicInteger();
        SoundPoolUtils.playBeep(new SoundPoolUtils.BeepSoundPlayListener() {
            @Override
            public void onComplete() {
                completed.incrementAndGet();
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError() {
            }
        });

        // The pool is created inside playBeep, so the static field is the only way to reach the
        // instance whose shadow must receive the load event.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPoolUtils.class, "soundPool");
        // The shadow pool never finishes a load on its own. notifyResourceLoaded fires the
        // load-complete callback for mtnv_tts_beep with success, and that callback is what lets
        // the waiting beep play.
        shadowOf(pool).notifyResourceLoaded(R.raw.mtnv_tts_beep, true);

        // One request gives exactly one completion, not one per load callback or per play.
        assertEquals(1, completed.get());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.mtnv_tts_beep));
    }

    @Test
    public void twoBeepsAskedBeforeTheLoadBothComplete() {
        AppProxy.setContext(RuntimeEnvironment.getApplication());
        // Nulling the pool and resetting soundLoaded puts playBeep back into its not-yet-created,
        // not-yet-loaded state, whatever an earlier test left behind.
        ReflectionHelpers.setStaticField(SoundPoolUtils.class, "soundPool", null);
        ReflectionHelpers.setStaticField(SoundPoolUtils.class, "soundLoaded", false);
        AtomicInteger completed = new AtomicInteger();
        SoundPoolUtils.BeepSoundPlayListener listener = new SoundPoolUtils.BeepSoundPlayListener() {
            @Override
            public void onComplete() {
                completed.incrementAndGet();
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError() {
            }
        };
        // two announcements in a row, the second before the beep has loaded
        SoundPoolUtils.playBeep(listener);
        // This second request arrives while the first is still waiting for the load, since no load
        // event has been sent yet.
        SoundPoolUtils.playBeep(listener);

        SoundPool pool = ReflectionHelpers.getStaticField(SoundPoolUtils.class, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.mtnv_tts_beep, true);

        // A count of 2 means the request made while loading was still pending is not dropped when
        // a second one arrives.
        assertEquals(2, completed.get());
    }
}
