/*
 * Shows the map settings dialog on a real Activity, clicks its stage-network radio button and its
 * other map-type radio button, and checks the dialog's static netEnv and mapType fields. Those
 * fields are shared static settings, so @After puts them back to RELEASE and 3 for later tests.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.app.Activity;
import android.app.Application;

import com.sankuai.meituan.mapsdk.R;
import com.sankuai.meituan.mapsdk.maps.model.MTMapEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The map settings dialog: choosing the stage network and the other map type sets the shared
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigDialogTest {

    @After
    public void reset() {
        // Static fields outlive the test, so they are reset here.
        ConfigDialog.netEnv = MTMapEnv.RELEASE;
        ConfigDialog.mapType = 3;
    }

    @Test
    public void choicesSetTheMapSettings() {
        // A set-up Activity gives the dialog a window context it can show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigDialog dialog = new ConfigDialog(activity);
        dialog.show();

        // performClick runs the buttons' listeners just as a user tap would.
        dialog.findViewById(R.id.stageRB).performClick();
        dialog.findViewById(R.id.tencentMapRB).performClick();

        assertEquals(MTMapEnv.STAGE, ConfigDialog.netEnv);
        // The other map-type choice should set mapType to 1.
        assertEquals(1, ConfigDialog.mapType);
    }
}
