/*
 * Boots the app in setUp, then routes the debugBoard link and checks that DebugBoardActivity was
 * started. It then registers ItemBeanDeserializer with fastjson and parses the debug config asset
 * into ConfigConstants.DEBUG_ITEMS. The parsed rows checked are the switch row keyed pushUseBeta,
 * the input row keyed syncSimulate and the text row that opens that push group. Last, it builds
 * the board from the started intent and checks the order of two titles among its items.
 */
package com.sankuai.saas.foundation.debug;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.parser.ParserConfig;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.debug.ui.DebugBoardActivity;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.InputItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.SwitchItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.TextItemBean;
import com.sankuai.saas.foundation.debug.utils.ConfigConstants;
import com.sankuai.saas.foundation.debug.utils.ItemBeanDeserializer;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug board: its route opens the board, and the board's options come from the debug config
 * assets, each row typed by its viewType.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DebugTest {

    /**
     * Set in setUp, then used both for routing and as the application whose started activities are
     * read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardRouteOpensTheBoardWhoseOptionsAreTypedRowsInGroups() {
        // The route's result is ignored, because the check is on the activity it started.
        BundlePlatform.routeObservable(app, "shuguopai://debug/debugBoard").subscribe(result -> { });
        shadowOf(Looper.getMainLooper()).idle();

        // The same intent is used below to build the board, so the board sees whatever extras the
        // route set.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugBoardActivity.class.getName(), started.getComponent().getClassName());

        // the board's options, read as DebugActivator reads them on start
        ParserConfig.getGlobalInstance().putDeserializer(GroupTitleItemBean.class, ItemBeanDeserializer.getInstance());
        // Both types map to the same deserializer, so a row declared as IItemBean is built as the
        // concrete bean for its viewType.
        ParserConfig.getGlobalInstance().putDeserializer(IItemBean.class, ItemBeanDeserializer.getInstance());
        // Clearing first stops items from an earlier parse from piling up in DEBUG_ITEMS.
        ConfigConstants.clear();
        ConfigConstants.parseDebugOptions("bundleframework/app_debug_config.json");

        assertTrue(ConfigConstants.DEBUG_ITEMS.size() > 1);
        GroupTitleItemBean push = null;
        // The casts to SwitchItemBean and InputItemBean throw ClassCastException if a keyed row
        // was built as another type.
        for (GroupTitleItemBean group : ConfigConstants.DEBUG_ITEMS) {
            for (IItemBean item : group.getOptions()) {
                if ("pushUseBeta".equals(item.getKey())) {
                    push = group;
                    SwitchItemBean row = (SwitchItemBean) item;
                    assertEquals("push_debug_use_beta_push", row.getStorageKey());
                    assertEquals("push/debug/switchPushEnvironment", row.getRoute());
                }
                if ("syncSimulate".equals(item.getKey())) {
                    assertEquals(2, ((InputItemBean) item).getEntries().size());
                }
            }
        }
        // push is the group that holds pushUseBeta, and its first option must be a text row.
        assertTrue(push != null);
        assertTrue(push.getOptions().get(0) instanceof TextItemBean);

        // the board lists them, after the app's own options from the extension config
        DebugBoardActivity board = Robolectric.buildActivity(DebugBoardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // Only text rows and group titles add a title, and every other row is skipped.
        for (IItemBean item : board.getItemBeans()) {
            if (item instanceof TextItemBean) {
                titles.add(((TextItemBean) item).getTitle());
            }
            if (item instanceof GroupTitleItemBean) {
                titles.add(((GroupTitleItemBean) item).getTitle());
            }
        }
        // indexOf gives -1 for a missing title, so the first check requires the first title to be
        // present. The second check then also fails if the later title is missing, because no
        // index is below -1. The joined titles form the failure message.
        assertTrue(titles.toString(), titles.indexOf("调试信息") >= 0);
        assertTrue(titles.toString(), titles.indexOf("调试信息") < titles.indexOf("推送"));
    }
}
