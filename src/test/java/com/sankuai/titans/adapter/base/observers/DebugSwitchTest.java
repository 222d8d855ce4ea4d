/*
 * Checks that DebugSwitch shows the title it is given and tells its listener only about taps on
 * its switch image. Setting it checked in code adds nothing to the list. Two taps starting from
 * checked report false, then true.
 */
package com.sankuai.titans.adapter.base.observers;

import android.widget.TextView;

import com.sankuai.titans.adapter.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugSwitchTest {

    @Test
    public void onlyATapOnTheSwitchTellsTheListener() {
        final List<Boolean> changes = new ArrayList<>();
        DebugSwitch debugSwitch = new DebugSwitch(RuntimeEnvironment.getApplication());
        debugSwitch.setTitle("vConsole");
        debugSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                changes.add(on);
            }
        });

        // Turns it on without a listener call, so the two taps then switch it off and back on.
        debugSwitch.setChecked(true);
        debugSwitch.findViewById(R.id.img_switch).performClick();
        debugSwitch.findViewById(R.id.img_switch).performClick();

        assertEquals("vConsole", ((TextView) debugSwitch.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("[false, true]", changes.toString());
    }
}
