/*
 * Checks what the floating debug panel's presenter writes into a plain LinearLayout through an
 * AndyItemViewHelper. Navigation is initialised first, and the debug environment is confirmed
 * before the panel is built. After one rebuildPanel call, the text of every TextView under the
 * container is gathered depth first. Each expected section title must then appear among those
 * texts exactly as written.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The floating debug panel builds the config dialog's sections (navi, route, view, map, extra)
 * before its own, on its own helper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestNavFloatUnfoldedPresenterTest {

    @Test
    public void panelHoldsTheConfigDialogSections() {
        Application app = RuntimeEnvironment.getApplication();
        // The host starts navigation; the preset plugin then hands the SDK its debug provider.
        Navigator.getInstance().init(app, new InfoProvider(DeviceInfoUtil.getDeviceId(app), new InitManager.DefaultBizInfoProvider()));
        // Checks the precondition before the panel is built. If init leaves no debug environment,
        // the failure points at setup rather than at the missing sections.
        assertTrue(MtNaviManager.getInstance().hasDebugEnv());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        // Setting the container as content places it in the activity's window before the helper
        // adds rows into it.
        activity.setContentView(container);
        TestNavFloatUnfoldedPresenter presenter =
                new TestNavFloatUnfoldedPresenter(activity, new AndyItemViewHelper(container, LayoutInflater.from(activity)));

        // Every text checked below comes from this one call on a freshly built, empty container.
        presenter.rebuildPanel();

        List<String> texts = new ArrayList<>();
        collectTexts(container, texts);
        // Each title must equal the whole text of some view. The assert message prints every
        // collected text, so a failure shows what the panel held instead.
        for (String section : new String[]{"调试按钮", "导航环境配置", "算路", "定位绘点", "比例尺", "TTS相关调试", "版本信息", "地图帧率调试"}) {
            assertTrue(section + " in " + texts, texts.contains(section));
        }
    }

    /**
     * Pre-order walk that appends each TextView's text in child order, duplicates included. It
     * recurses into every ViewGroup.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
