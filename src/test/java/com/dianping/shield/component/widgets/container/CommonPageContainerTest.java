/*
 * Builds a CommonPageContainer view, attaches a ShieldNodeCellManager to the container's list, and
 * feeds it agents whose cells are plain text rows. After measuring and laying the list out, the
 * test reads the rows back as text. It checks how the content and load views switch between
 * showLoading and showSuccess, and how adding, updating and deleting agents changes the rows. A
 * second test checks that after onCreateView runs twice, the list still sits inside the newly made
 * content layout.
 */
package com.dianping.shield.component.widgets.container;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.shield.manager.ShieldNodeCellManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Shield page: its container's list shows each agent's cell rows through the cell manager, and
 * the load view covers the list until the page says it loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonPageContainerTest {

    /** An agent whose cell has one section of the given rows, each a text view. */
    static class TextAgent implements AgentInterface, SectionCellInterface {
        final String name;
        /**
         * Not final, so a test can swap the rows and then ask the manager to update.
         */
        String[] rows;

        TextAgent(String name, String... rows) {
            this.name = name;
            this.rows = rows;
        }

        public String getAgentName() { return name; }
        public SectionCellInterface getSectionCellInterface() { return this; }
        public int getSectionCount() { return 1; }
        public int getRowCount(int section) { return rows.length; }
        public int getViewType(int section, int row) { return 0; }
        /**
         * Every view type is 0, so a single TextView kind serves each row.
         */
        public View onCreateView(ViewGroup parent, int viewType) { return new TextView(parent.getContext()); }
        public void updateView(View view, int section, int row, ViewGroup parent) { ((TextView) view).setText(rows[row]); }
    }

    private static String shown(ViewGroup list) {
        // Exact 480 by 800 specs make the list create and place its children; only rows that fit
        // in 800 px would be read back.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child is cast to TextView and its text joined with ';', so one row "Store A"
            // reads as "Store A;".
            texts.append(((TextView) list.getChildAt(i)).getText()).append(';');
        }
        return texts.toString();
    }

    @Test
    public void theAgentsCellRowsShowInTheContainersListOnceLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = new CommonPageContainer(activity);
        // A null parent and null saved state are enough here; the returned view becomes the
        // activity's content.
        View page = container.onCreateView(LayoutInflater.from(activity), null, null);
        activity.setContentView(page);
        ShieldNodeCellManager cellManager = new ShieldNodeCellManager(activity);
        // The manager must be attached to the container's list before agents are added, so their
        // cells have a place to show.
        cellManager.attachContainer(container.getAgentContainerView());

        TextAgent agent = new TextAgent("title", "Store A");
        cellManager.addAgent(agent);
        View content = page.findViewById(com.dianping.shield.component.R.id.content_layout);
        View loadView = page.findViewById(com.dianping.shield.component.R.id.load_data_view);
        container.showLoading();
        // While loading, the content layout is hidden.
        assertEquals(View.GONE, content.getVisibility());
        container.showSuccess();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loadView.getVisibility());
        assertEquals("Store A;", shown(container.getAgentContainerView()));

        // a second agent follows the first; an update shows the cell's new rows; a deleted agent goes
        TextAgent second = new TextAgent("list", "x", "y");
        cellManager.addAgent(second);
        agent.rows = new String[]{"Store B"};
        // The agent passed in the second list is read again, so its new single row replaces "Store
        // A", and the second agent's two rows follow it.
        cellManager.updateAgents(null, new ArrayList<AgentInterface>(Arrays.asList(agent)), null);
        assertEquals("Store B;x;y;", shown(container.getAgentContainerView()));
        // Passing the agent in the third list removes it, leaving only x and y.
        cellManager.updateAgents(null, null, new ArrayList<AgentInterface>(Arrays.asList(agent)));
        assertEquals("x;y;", shown(container.getAgentContainerView()));
    }

    @Test
    public void aViewCreatedAgainStillHoldsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = new CommonPageContainer(activity);
        container.onCreateView(LayoutInflater.from(activity), null, null);
        // the fragment's view is made again, e.g. when it comes back from the back stack
        View page = container.onCreateView(LayoutInflater.from(activity), null, null);
        View content = page.findViewById(com.dianping.shield.component.R.id.content_layout);
        View list = container.getAgentContainerView();
        // Walks up the parent chain from the list; it ends at null if the list is not under the
        // new content layout, and then the assert fails.
        while (list != null && list != content) {
            list = (View) list.getParent();
        }
        assertEquals(content, list);
    }
}
