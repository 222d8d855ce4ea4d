/*
 * The expression is a JSON array holding one tree: the root subtracts the product of the Numeric 2
 * and the Identifier Scale from the Identifier DeviceWidth. The expected value is built the same
 * way from the display metrics. For example, a 640-pixel-wide screen at density 2 gives 320 - 2 *
 * 2 = 316.
 */
package com.dianping.picasso.yoga;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import com.dianping.picasso.PicassoEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A layout expression evaluated over the device: identifiers read the Picasso environment's
 * screen in dp, and operators combine their two child nodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoExpressionTest {

    @Test
    public void evaluatesOperatorsOverDeviceIdentifiers() {
        // Runs first so the environment that DeviceWidth and Scale read is set up from this
        // application.
        PicassoEnvironment.getPicassoEnvironment(RuntimeEnvironment.getApplication());
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Pixels divided by density give the width in dp that DeviceWidth is compared against.
        float widthDp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / density;

        // DeviceWidth - 2 * Scale
        String layout = "[{\"type\":\"Operator\",\"value\":\"-\",\"childNodes\":["
                + "{\"type\":\"Identifier\",\"value\":\"DeviceWidth\"},"
                + "{\"type\":\"Operator\",\"value\":\"*\",\"childNodes\":["
                + "{\"type\":\"Numeric\",\"value\":2},{\"type\":\"Identifier\",\"value\":\"Scale\"}]}]}]";

        assertEquals(widthDp - 2 * density, PicassoExpression.execute(layout), 0.01);
        // Text that is not JSON evaluates to 0 instead of throwing.
        assertEquals(0, PicassoExpression.execute("not json"), 0.0);
    }
}
