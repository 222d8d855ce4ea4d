/*
 * Fills the AgentsRegisterMapping singleton's agent map, opens
 * DebugLocalRegisterAgentConfigFragment, and reads the adapter count of its RecyclerView. Typing
 * in the search box narrows the rows to keys that contain the text. Scrolling the list to its end
 * adds the next 20 rows, until every match is shown. The map is shared static state, so it is
 * cleared after each test.
 */
package com.dianping.shield.debug;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.R;
import com.dianping.shield.framework.ShieldConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The debug page of locally registered agents: each registered key with its module, found by a
 * part of its key, shown 20 at a time and all of them once the last page is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugLocalRegisterAgentConfigFragmentTest {

    @After
    public void clear() {
        // Without this, agents registered by one test would show up in the next test's counts.
        AgentsRegisterMapping.getInstance().getAgentConfigMap().clear();
    }

    private static void register(String key, String path) {
        ShieldConfigInfo info = new ShieldConfigInfo();
        info.agentPath = path;
        // Each key is registered with a null second part, and only agentPath is set on the info.
        AgentsRegisterMapping.getInstance().getAgentConfigMap().put(new AgentRegisterKey(key, null), info);
    }

    private static RecyclerView shown(View page) {
        RecyclerView list = page.findViewById(R.id.debug_recyclerview);
        // A 4000 px tall list lays out every matching row, so child 0 can be read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void theRegisteredAgentsShowAndASearchKeepsThoseWhoseKeyHoldsIt() {
        register("order_list", "modules/order");
        register("shop_info", "modules/shop");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DebugLocalRegisterAgentConfigFragment fragment = new DebugLocalRegisterAgentConfigFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();
        assertEquals(2, shown(page).getAdapter().getItemCount());

        ((EditText) page.findViewById(R.id.debug_search_edit)).setText("shop");
        RecyclerView list = shown(page);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shop_info", ((TextView) list.getChildAt(0).findViewById(R.id.key_value)).getText().toString());
        assertEquals("modules/shop", ((TextView) list.getChildAt(0).findViewById(R.id.module_path_value)).getText().toString());
    }

    @Test
    public void scrollingToTheEndShowsTheNextPageAndTheLastShowsEveryRow() {
        for (int i = 0; i < 45; i++) {
            register("agent" + i, "modules/" + i);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DebugLocalRegisterAgentConfigFragment fragment = new DebugLocalRegisterAgentConfigFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.debug_recyclerview);
        // At 400 px only a few rows fit, so scrolling can reach the end of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        assertEquals(20, list.getAdapter().getItemCount());
        // scrolled to its end, the list shows the next page; at the last page, all 45
        list.scrollBy(0, 100000);
        assertEquals(40, list.getAdapter().getItemCount());
        // The list is laid out again so the added rows are placed before the next scroll reaches
        // the new end.
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        // A third page would reach 60, but only 45 are registered, so every row shows.
        assertEquals(45, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchAfterScrollingStartsAgainAtItsFirstPageAndPagesOn() {
        for (int i = 0; i < 45; i++) {
            register("agent" + i, "modules/" + i);
        }
        for (int i = 0; i < 10; i++) {
            register("shop" + i, "modules/shop" + i);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DebugLocalRegisterAgentConfigFragment fragment = new DebugLocalRegisterAgentConfigFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.debug_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        // Two scrolls to the end show 20, then 40, then all 55: 45 agents and 10 shop keys.
        list.scrollBy(0, 100000);
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        assertEquals(55, list.getAdapter().getItemCount());

        // the 45 agents found show 20 at first, and scrolling to the end shows the next 20
        ((EditText) fragment.getView().findViewById(R.id.debug_search_edit)).setText("agent");
        list.layout(0, 0, 480, 400);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        assertEquals(40, list.getAdapter().getItemCount());
    }
}
