/*
 * show creates the fragment through the provider with a callback that collects each status. It
 * sets a fresh container with the given id as the activity's content, commits the fragment
 * synchronously and runs the main looper so that load results arrive. The test loads the provider
 * from the ServiceLoader under its key and installs one bundle. It checks the first status for a
 * link to the installed entry and for one to the entry "gone", for which nothing is installed. It
 * also checks which fragment class createFragment returns with and without isTransparent, and that
 * it returns none for a plain web link.
 */
package com.meituan.android.mrn.component;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.mrn.component.pageview.IMRNPageViewProvider;
import com.meituan.android.mrn.component.pageview.MRNPageViewStatus;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MRN page view provider (as the ServiceLoader table names it) makes a page fragment for an
 * MRN link and tells its caller whether the page loaded; a link that names no MRN page gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNPageViewProviderTest {

    private static List<MRNPageViewStatus> show(FragmentActivity activity, IMRNPageViewProvider provider, String url, int slot) {
        List<MRNPageViewStatus> statuses = new ArrayList<>();
        // The code and message arguments of the callback are ignored; only the status is
        // collected.
        Fragment fragment = provider.createFragment(activity, url, (status, code, msg) -> statuses.add(status));
        FrameLayout container = new FrameLayout(activity);
        // Each call passes its own slot id (101, 102), so the add targets the container that this
        // call has just set as content.
        container.setId(slot);
        activity.setContentView(container);
        // commitNow attaches the fragment before the looper is run, so its load starts inside this
        // call.
        activity.getSupportFragmentManager().beginTransaction().add(slot, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    @Test
    public void pageFragmentReportsWhetherItsPageLoaded() {
        List<IMRNPageViewProvider> providers = ServiceLoader.loadServices(IMRNPageViewProvider.class, "mrn_page_view_mrn_provider");
        // Exactly one provider must be registered under this key.
        assertEquals(1, providers.size());
        IMRNPageViewProvider provider = providers.get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_orders", "1.0.0"));

        assertEquals(MRNPageViewStatus.STATUS_LOAD_SUCCESS,
                show(activity, provider, "shuguopai://mrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list", 101).get(0));
        assertEquals(MRNPageViewStatus.STATUS_LOAD_FAIL,
                show(activity, provider, "shuguopai://mrn?mrn_biz=shop&mrn_entry=gone&mrn_component=list&hideLoading=true", 102).get(0));
        // The callback is null here because only the type of the returned fragment is checked.
        assertTrue(provider.createFragment(activity, "shuguopai://mrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list&isTransparent=true", null) instanceof NoLoadingMRNFragment);
        assertTrue(provider.createFragment(activity, "shuguopai://mrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list", null) instanceof MRNBaseFragment);
        // A link that is not an MRN link is expected to get null.
        assertNull(provider.createFragment(activity, "https://example.com/page", null));
    }
}
