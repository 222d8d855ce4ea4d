/*
 * Checks the sheet that lists a host fragment's sign-in ways. The sheet is shown in the host's
 * child fragment manager, gets its rows from the host through the Callback interface, and hands
 * taps back through the host's listener. The host records the tapped row's view tag, so the test
 * can tell which way's row was clicked.
 */
package com.meituan.passport.dialogs;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meituan.passport.R;
import com.meituan.passport.pojo.KeyValue;
import com.meituan.passport.pojo.OAuthItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "more ways to sign in" sheet: it lists the host fragment's ways and reports the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomListDialogFragmentTest {

    /**
     * Public and static with the implicit no-argument constructor, so the fragment manager can
     * recreate it.
     */
    public static class HostFragment extends Fragment implements BottomListDialogFragment.Callback {
        final AtomicReference<Object> tapped = new AtomicReference<>();

        @Override
        public List<KeyValue> getData() {
            // Two ways give two rows with one divider between them. The first string of each
            // KeyValue is what a tap later reports.
            return Arrays.asList(new KeyValue("sms", new OAuthItem("sms", "短信登录", "短信")),
                    new KeyValue("password", new OAuthItem("password", "密码登录", "密码")));
        }

        @Override
        public View.OnClickListener getItemClickListener() {
            // The tag read here must be the row's key, since the test expects "password" after
            // tapping the second row.
            return view -> tapped.set(view.getTag());
        }
    }

    @Test
    public void listsTheWaysAndReportsTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        HostFragment host = new HostFragment();
        // commitNow attaches the host at once, so its child fragment manager is ready before the
        // sheet is shown in it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        BottomListDialogFragment sheet = new BottomListDialogFragment();
        sheet.show(host.getChildFragmentManager(), "more");
        // Showing only queues a transaction. Running it and idling the main looper let the dialog
        // build its view before the rows are read.
        host.getChildFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = sheet.getView().findViewById(R.id.passport_more_other);
        // Two ways and the divider between them.
        assertEquals(3, rows.getChildCount());
        // Rows sit at even indexes, with the divider at index 1.
        assertEquals("短信登录", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("密码登录", ((TextView) rows.getChildAt(2)).getText().toString());

        rows.getChildAt(2).performClick();
        assertEquals("password", host.tapped.get());
    }
}
