/*
 * Checks that a cookie debug dialog built for a url shows one list row per cookie the platform
 * CookieManager holds for that url, and that the first row's text is the first cookie set. Both
 * cookies are stored before setUrl and show run, so whichever of the two reads them finds both.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The web container's cookie debug dialog lists every cookie the page's url holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugCookieDialogTest {

    @Test
    public void everyCookieOfTheUrlIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://shop.example/menu";
        // Two setCookie calls with different names add two cookies rather than replace one; the
        // count of 2 below rests on that.
        CookieManager.getInstance().setCookie(url, "token=abc");
        CookieManager.getInstance().setCookie(url, "city=10");
        DebugCookieDialog dialog = new DebugCookieDialog(activity).setUrl(url);
        dialog.show();

        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.list_cookie);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Binding position 0 must yield token=abc, so the rows must keep the order in which the
        // cookies were set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("token=abc", ((TextView) holder.itemView.findViewById(R.id.txt_cookie)).getText().toString());
    }
}
