/*
 * Builds an MtPopupMenu on a button anchor in a real activity, shows it, and inspects the latest
 * PopupWindow the application shadow recorded. The checks cover the title view, the two list rows,
 * and the listener's (title, position) report after an item tap.
 */
package com.meituan.android.common.ui.commonmenu;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.commonmenu.model.PopupMenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A popup menu with a title shows its items at its anchor and reports a tapped item with its
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtPopupMenuTest {

    /**
     * Makes a list item model with only its title set.
     */
    private static PopupMenuData.PopupMenuListItemModel item(String title) {
        PopupMenuData.PopupMenuListItemModel item = new PopupMenuData.PopupMenuListItemModel();
        item.title = title;
        return item;
    }

    @Test
    public void showsItemsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Runs pending main-looper work so the anchor is attached and laid out before the menu is
        // built on it.
        shadowOf(Looper.getMainLooper()).idle();
        MtPopupMenu menu = new MtPopupMenu(activity, anchor);
        menu.setTopTitle("Sort by");
        menu.setList(Arrays.asList(item("Distance"), item("Rating")));
        final List<String> tapped = new ArrayList<>();
        menu.setOnListItemClickListener(new MtPopupMenu.OnListItemClickListener() {
            @Override
            public void onListItemClick(PopupMenuData.PopupMenuListItemModel model, int position) {
                tapped.add(model.title + "@" + position);
            }
        });
        menu.show();
        // Lets the show complete on the main looper before the window is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // Shadows record each popup window shown, and the latest one is this menu.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        assertEquals("Sort by", ((TextView) content.findViewById(R.id.popup_menu_top_title)).getText().toString());
        ListView list = (ListView) content.findViewById(R.id.popup_menu_detail_list);
        // Two rows for two items, which means the title is not a row of the list.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 1 with id 1 and no view; the listener gets the model at that position,
        // Rating.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Rating@1"), tapped);
    }
}
