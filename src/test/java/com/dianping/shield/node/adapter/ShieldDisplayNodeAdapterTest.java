/*
 * The test puts a RecyclerView over a ShieldDisplayNodeAdapter and feeds it a node list whose
 * observers it calls by hand. It checks the texts of the laid-out rows first and then again after
 * the list changes. Each node paints itself through a shared callback that makes a TextView and
 * writes the node's data into it.
 */
package com.dianping.shield.node.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A Shield page's list: the node adapter shows each display node's painted view in a row, and a
 * change of its node list shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShieldDisplayNodeAdapterTest {

    /**
     * Observers are kept, so the test can notify whatever the adapter registered.
     */
    static class Nodes implements NodeList {
        final ArrayList<ShieldDisplayNode> nodes = new ArrayList<>();
        final ArrayList<ListObserver> observers = new ArrayList<>();

        public int size() { return nodes.size(); }
        public ShieldDisplayNode getElement(int position) { return nodes.get(position); }
        public void addObserver(ListObserver observer) { observers.add(observer); }
        public void removeObserver(ListObserver observer) { observers.remove(observer); }
    }

    /**
     * One shared painter for all nodes; the viewType string passed in is ignored.
     */
    static final ViewPaintingCallback<ShieldViewHolder> TEXT = new ViewPaintingCallback<ShieldViewHolder>() {
        public ShieldViewHolder createViewHolder(Context context, ViewGroup parent, String viewType) {
            return new ShieldViewHolder(new TextView(context));
        }

        // The node's data must be a String, or the cast throws.
        public void bindViewHolder(ShieldViewHolder viewHolder, Object data, NodePath path) {
            ((TextView) viewHolder.contentView).setText((String) data);
        }
    };

    static ShieldDisplayNode node(String text) {
        ShieldDisplayNode node = new ShieldDisplayNode();
        node.viewProvider = TEXT;
        node.viewType = "text";
        node.data = text;
        return node;
    }

    private static String shown(RecyclerView list) {
        // A fixed 480x800 measure and layout makes the RecyclerView create its rows without
        // attaching it to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The adapter wraps each painted view in a DisplayNodeContainer, so the text is one
            // level down.
            DisplayNodeContainer row = (DisplayNodeContainer) list.getChildAt(i);
            texts.append(((TextView) row.getChildAt(0)).getText()).append(';');
        }
        return texts.toString();
    }

    @Test
    public void theNodesShowInTheListAndFollowItsChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ShieldDisplayNodeAdapter adapter = new ShieldDisplayNodeAdapter(activity);
        list.setAdapter(adapter);
        Nodes nodes = new Nodes();
        nodes.nodes.add(node("Store A"));
        nodes.nodes.add(node("Store B"));
        // The test relies on the adapter adding itself as an observer here; the loop below reaches
        // it that way.
        adapter.setNodeList(nodes);
        assertEquals("Store A;Store B;", shown(list));

        // One node is replaced and one inserted at the front before anyone is notified.
        nodes.nodes.set(1, node("Store C"));
        nodes.nodes.add(0, node("Header"));
        // The adapter learns of the change only through its observer; without this loop the list
        // would still show the old rows.
        for (ListObserver observer : nodes.observers) {
            observer.onListChanged();
        }
        assertEquals("Header;Store A;Store C;", shown(list));
    }
}
