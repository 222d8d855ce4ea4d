/*
 * Each test builds its widget inside a Robolectric activity and attaches a listener that records
 * every callback into a list. It then feeds the widget its tabs, drives a click or a selection,
 * and asserts on the recorded entries. The helpers find and click are shared. find walks the view
 * tree for a TextView by its text, and click climbs from that view to the first ancestor that
 * handles the click. The last two tests cover edge cases: tabs set to null with a selection past
 * the end, and a tab list that shrinks after a selection.
 */
package com.meituan.android.common.ui.tab;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.common.ui.elastictabbar.MtElasticTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * The tab bars show their tabs and report the clicked one: the tab layout its tab and position
 * (with the click as trigger), the tips bar its model and index, the elastic tab bar its index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabTest {

    /**
     * Depth-first and pre-order: the view itself is tested before its children, and children are
     * searched in index order, so the first match in that order wins. Matching is exact on
     * getText().toString(), so "Unpaid" would not match "Unpaid (3)"; null comes back when nothing
     * matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // A view that is neither a matching TextView nor a ViewGroup falls through to null, which
        // ends that branch of the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that takes clicks. */
    private static void click(View view) {
        // performClick returns true only when a click listener actually ran. The title view of a
        // tab may have no listener of its own, so the loop moves up one parent at a time and stops
        // at the first view that handles the click.
        while (!view.performClick()) {
            view = (View) view.getParent();
        }
    }

    @Test
    public void tabLayoutReportsTheClickedTab() {
        // setup() takes the activity through create, start and resume, so the widgets built on it
        // get a live activity context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtTabLayout layout = new MtTabLayout(activity);
        List<MtTabLayout.MtTab> tabs = new ArrayList<>();
        for (String title : Arrays.asList("All", "Unpaid", "Done")) {
            MtTabLayout.MtTab tab = new MtTabLayout.MtTab();
            tab.setTitle(title);
            tabs.add(tab);
        }
        // Each entry is {tab, position, trigger}, so the checks below can look at all three values
        // of one callback.
        final List<Object[]> selected = new ArrayList<>();
        layout.setOnTabSelectionListener2(new MtTabLayout.MtTabSelectionListener2() {
            @Override
            public void onTabSelected(MtTabLayout.MtTab tab, int position, int trigger) {
                selected.add(new Object[]{tab, position, trigger});
            }
        });
        layout.setTabs(tabs);
        // Anything reported while the tabs are being set is thrown away, so the checks below see
        // only the callbacks caused by the click.
        selected.clear();

        TextView unpaid = find(layout, "Unpaid");
        assertNotNull(unpaid);
        click(unpaid);
        // The last entry is read rather than the first, so the check holds whether the click fires
        // one callback or several.
        Object[] last = selected.get(selected.size() - 1);
        // assertSame requires the very MtTab object that was passed to setTabs; index 1 is
        // "Unpaid", the second title.
        assertSame(tabs.get(1), last[0]);
        assertEquals(1, last[1]);
        assertEquals(1, last[2]);
    }

    @Test
    public void tipsBarReportsModelAndIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabTipsLayout tips = new TabTipsLayout(activity);
        TabTipsLayout.TabTipsModel city = new TabTipsLayout.TabTipsModel("City", true);
        final List<Object[]> clicked = new ArrayList<>();
        tips.setTabClickListener(new TabTipsLayout.OnTabTipsClickListener() {
            @Override
            public void onTabClick(TabTipsLayout.TabTipsModel tabModel, int index) {
                clicked.add(new Object[]{tabModel, index});
            }
        });
        // "City" is the second model and the only one built with true. The check below expects it
        // to show a drawable at index 2 of getCompoundDrawables, which is the right-hand side.
        tips.setTabTipsModelList(Arrays.asList(new TabTipsLayout.TabTipsModel("Near", false), city));

        assertEquals(2, tips.getTabCount());
        TextView cityTab = find(tips, "City");
        assertNotNull(cityTab.getCompoundDrawables()[2]);
        // Unlike the tab layout test, the tab's own TextView is clicked directly, so that view
        // must carry the listener itself. "City" is second, hence index 1.
        cityTab.performClick();
        assertSame(city, clicked.get(0)[0]);
        assertEquals(1, clicked.get(0)[1]);
    }

    @Test
    public void elasticTabBarReportsTheClickedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtElasticTabBar bar = new MtElasticTabBar(activity);
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        // Both views carry the id that is given to setTabs as its second argument.
        first.setId(android.R.id.text1);
        second.setId(android.R.id.text1);
        final List<Integer> selected = new ArrayList<>();
        bar.setTabSwitchListener(new MtElasticTabBar.TabSwitchListener() {
            @Override
            public void onTabSelected(int index, View view) {
                selected.add(index);
            }
        });
        bar.setTabs(Arrays.<View>asList(first, second), android.R.id.text1);

        assertEquals(2, bar.getTabCount());
        // getChildAt(1) expects the bar to hold one direct child per tab, in list order. No clear
        // ran after setTabs, so the expected [1] also shows that setTabs itself reported nothing.
        bar.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), selected);
        bar.setCurrentTab(1);
        assertEquals(true, bar.getChildAt(1).isSelected());
    }

    @Test
    public void tabLayoutTakesNullTabsAndIgnoresAPositionPastTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtTabLayout layout = new MtTabLayout(activity);
        final List<Integer> selected = new ArrayList<>();
        layout.setOnTabSelectionListener2(new MtTabLayout.MtTabSelectionListener2() {
            @Override
            public void onTabSelected(MtTabLayout.MtTab tab, int position, int trigger) {
                selected.add(position);
            }
        });
        // A null list is accepted and leaves zero tabs. Position 0 is then already past the end,
        // and the assertions expect no callback for it.
        layout.setTabs(null);
        layout.setSelectedTab(0);

        assertEquals(0, layout.getTabsCount());
        assertEquals(0, selected.size());
    }

    @Test
    public void elasticTabBarSelectsATabAfterNewTabs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtElasticTabBar bar = new MtElasticTabBar(activity);
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        TextView only = new TextView(activity);
        first.setId(android.R.id.text1);
        second.setId(android.R.id.text1);
        only.setId(android.R.id.text1);
        bar.setTabs(Arrays.<View>asList(first, second), android.R.id.text1);
        bar.setCurrentTab(1);
        // The list shrinks from two tabs to one while index 1 is still the current tab. Selecting
        // 0 afterwards must mark the new single view, not a view from the old list.
        bar.setTabs(Arrays.<View>asList(only), android.R.id.text1);
        bar.setCurrentTab(0);

        assertEquals(true, bar.getChildAt(0).isSelected());
    }
}
