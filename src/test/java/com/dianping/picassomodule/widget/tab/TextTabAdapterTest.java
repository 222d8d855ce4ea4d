/*
 * Checks a TextTabAdapter built from a TabTitleInfo that Gson parses from a JSON literal. With no
 * item width given, each tab is the screen width minus spacing and padding, split three ways. A
 * click selects its tab and enlarges that tab's text. selectTab on an index whose view was never
 * requested throws IllegalArgumentException.
 */
package com.dianping.picassomodule.widget.tab;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.util.ViewUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A text tab row built from its title info: tabs share the screen width when no item width is
 * given, a click selects its tab, and only a created tab can be selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextTabAdapterTest {

    /**
     * Three titles, 10 dp between items, 15 dp of padding on each side, and a larger selected text
     * size. There is no item width key, which is what makes the tabs share the width.
     */
    private static final String INFO = "{\"titles\":[\"全部\",\"待处理\",\"已完成\"],\"itemSpacing\":10,"
            + "\"leftPadding\":15,\"rightPadding\":15,\"textSize\":14,\"selectedTextSize\":16}";

    @Test
    public void rowSharesTheWidthAndAClickSelectsItsTab() {
        Application app = RuntimeEnvironment.getApplication();
        TabTitleInfo info = new Gson().fromJson(INFO, TabTitleInfo.class);
        TextTabAdapter adapter = new TextTabAdapter(app, info);
        adapter.applyTitleInfo(info);

        View[] tabs = new View[3];
        for (int i = 0; i < 3; i++) {
            tabs[i] = adapter.getView(i);
        }
        // Three tabs have two spacings between them; those and both paddings come off the screen
        // width before dividing by three, and integer division drops any remainder.
        int expected = (ViewUtils.getScreenWidth(app) - ViewUtils.dpToPx(app, 10) * 2
                - ViewUtils.dpToPx(app, 15) * 2) / 3;
        assertEquals(expected, tabs[0].getLayoutParams().width);

        tabs[2].performClick();
        assertTrue(tabs[2].isSelected());
        assertFalse(tabs[0].isSelected());
        // Each tab view is a LinearLayout whose first child is the title's TextView.
        TextView selected = (TextView) ((LinearLayout) tabs[2]).getChildAt(0);
        TextView normal = (TextView) ((LinearLayout) tabs[0]).getChildAt(0);
        assertEquals("已完成", selected.getText().toString());
        assertTrue(selected.getTextSize() > normal.getTextSize());
    }

    @Test
    public void selectingATabWithNoViewIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        TabTitleInfo info = new Gson().fromJson(INFO, TabTitleInfo.class);
        TextTabAdapter adapter = new TextTabAdapter(app, info);
        adapter.applyTitleInfo(info);
        // Only tab 0's view is created, so tab 1 has no view to select.
        adapter.getView(0);

        try {
            // The call must throw before fail() is reached; the caught exception ends the test as
            // a pass.
            adapter.selectTab(1, TabSelectReason.UPDATE_PROPS);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
