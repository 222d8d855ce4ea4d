/*
 * Builds the face-verification manager with a view whose callbacks do nothing except hand out a
 * live activity. It reports a submit error that is an IOException, then walks the activity's
 * content view for any non-empty text. The check passes if at least one text is present, whatever
 * it says. Only messages placed inside the activity's own content view count.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * A face check that fails for a reason other than the server (e.g. no network) still tells the
 * user so, instead of leaving the page without any word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FindAccountVerficationFaceManageTest {

    @Test
    public void networkFailureOfSubmitShowsAMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindAccountVerficationFaceManage manage = new FindAccountVerficationFaceManage(
                new IFindAccountVerficationFaceManageView() {
                    @Override
                    public void onVerifyPassed() {
                    }

                    @Override
                    public void showLoading() {
                    }

                    @Override
                    public void hideLoading() {
                    }

                    @Override
                    public FragmentActivity getFragmentActivity() {
                        // The activity is the only thing this stub view supplies; the other
                        // callbacks leave no trace.
                        return activity;
                    }
                });

        // An IOException carries no server status, which makes it the non-server failure case
        // under test.
        manage.onSubmitError(new IOException("timeout"));
        // Idling the main looper lets any posted UI work take effect before the views are scanned.
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(android.R.id.content), texts);
        assertFalse("no message shown", texts.isEmpty());
    }

    /**
     * Depth-first walk that adds the text of every TextView with at least one character.
     * Subclasses such as Button count too, and empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
