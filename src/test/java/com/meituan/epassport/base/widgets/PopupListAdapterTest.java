package com.meituan.epassport.base.widgets;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The popup list shows the entries it was last given, also when the new list has as many entries
 * as the old one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupListAdapterTest {

    @Test
    public void newEntriesOfTheSameCountReplaceTheShownOnes() {
        List<PopupListAdapter.ItemModel<String>> first = Arrays.asList(
                new PopupListAdapter.ItemModel<>("store_a", false),
                new PopupListAdapter.ItemModel<>("store_b", true));
        PopupListAdapter<String> adapter = new PopupListAdapter<>(RuntimeEnvironment.getApplication(), first);

        adapter.setItems(Arrays.asList(
                new PopupListAdapter.ItemModel<>("store_c", true),
                new PopupListAdapter.ItemModel<>("store_d", false)));

        assertEquals("store_c", adapter.getSelectedText());
    }
}
