/*
 * Puts a test component into the service loader's static map under the canvas name, opens a
 * standard page and finds that name's view manager among the page's React view managers. Creating
 * a view with tag 7 must wrap the component's TextView in an MRNMSIViewGroup. The context saved by
 * the component is then used to push data, and the event dispatcher must receive exactly one
 * component event for tag 7. A second manager, whose name has no registered component, must give
 * an empty group. openPage and viewManager are public static, so other tests reuse them.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.google.gson.JsonObject;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.component.IMsiComponent;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * An MRN page's React instance shows each MSI component of the ServiceLoader table as a React view:
 * the view manager of that name makes the component's view inside its view group, with the page's
 * props, and the component's events come back to the view as component events; a name whose
 * component the app does not hold leaves its group empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MSIViewManagerTest {

    /** An MSI component that shows its text prop; it keeps the context its view was made with. */
    public static class LabelComponent implements IMsiComponent<JsonObject> {
        /**
         * Static and overwritten by every createView call, so it holds the context of the most
         * recent view. The test reads it after creating exactly one label.
         */
        static MsiContext lastContext;

        @Override
        public View createView(String name, String viewId, JsonObject params, MsiContext context) {
            lastContext = context;
            // Falls back to the application context when the MSI context has no activity, so the
            // TextView can still be built.
            TextView view = new TextView(context.getActivity() != null ? context.getActivity()
                    : com.meituan.android.mrn.common.AppContextGetter.getAppContext());
            // params.get returns null when text is absent, and getAsString would then throw
            // NullPointerException. canHandle reports false for such params.
            view.setText(params.get("text").getAsString());
            return view;
        }

        @Override
        public boolean canHandle(String name, String viewId, JsonObject params) {
            return params.has("text");
        }
    }

    @Test
    public void pageShowsMsiComponentAndHearsItsEvents() {
        // Called before the reflective read of the static serviceMap field. The next line expects
        // that map to already hold an entry for IMsiComponent.
        ServiceLoader.getServiceMap();
        Map<String, Map<String, String>> services = ReflectionHelpers.getStaticField(ServiceLoader.class, "serviceMap");
        // Edits the shared static map in place, mapping the canvas name to LabelComponent. Nothing
        // in this test puts the old entry back.
        services.get(IMsiComponent.class.getName()).put("MSICanvas", LabelComponent.class.getName());
        ReactInstanceManager page = openPage();
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        // viewManager throws AssertionError if the page has no MSI view manager of this name.
        MSIViewManager<?> canvas = viewManager(page, "MSICanvas");

        WritableMap props = Arguments.createMap();
        props.putString("text", "总价 42");
        // Tag 7 is the React view tag and must come back as the event's view tag below. The text
        // prop must reach the component's params, as the label check proves.
        View group = canvas.createView(7, new ThemedReactContext(reactContext, reactContext.getCurrentActivity()),
                new ReactStylesDiffMap(props));
        TextView label = (TextView) ((MRNMSIViewGroup) group).getMsiView();
        assertEquals("总价 42", label.getText().toString());
        // The same TextView is both the group's MSI view and its first child, so the group holds
        // the component's view directly.
        assertSame(label, ((MRNMSIViewGroup) group).getChildAt(0));

        List<Event> events = new ArrayList<>();
        // Collects every dispatched event; the size check below expects exactly one, from the data
        // push.
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(events::add);
        JsonObject tap = new JsonObject();
        tap.addProperty("x", 3);
        // Putting data under onTap on the component's own context produces the event. Its name
        // must reach React as topTap, that is, with the on prefix replaced by top.
        LabelComponent.lastContext.putData("onTap", tap);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof MSIComponentEvent);
        assertEquals(7, events.get(0).getViewTag());
        assertEquals("topTap", events.get(0).getEventName());

        // a component the app does not hold gives no view: the group stays empty
        MSIViewManager<?> textArea = viewManager(page, "MSITextArea");
        // Tag 8 with empty props. No component is registered for this name, so no view is placed
        // in the group.
        View empty = textArea.createView(8, new ThemedReactContext(reactContext, reactContext.getCurrentActivity()),
                new ReactStylesDiffMap(Arguments.createMap()));
        assertNull(((MRNMSIViewGroup) empty).getMsiView());
        assertEquals(0, ((MRNMSIViewGroup) empty).getChildCount());
    }

    /** An MRN page opened by its link; its React instance. */
    public static ReactInstanceManager openPage() {
        // The bundle is named from the link's biz and entry values (shop plus orders gives
        // rn_shop_orders). It is installed before the activity starts so the page has a bundle to
        // open.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_orders", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list"));
        // setup() drives the activity through create, start and resume, so its React instance can
        // be read right away.
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        return activity.getMRNInstance().getReactInstanceManager();
    }

    public static MSIViewManager<?> viewManager(ReactInstanceManager page, String name) {
        // Linear search over the instance's view managers; the first MSI manager whose getName
        // matches is returned.
        for (ViewManager manager : page.getViewManagers()) {
            if (manager instanceof MSIViewManager && name.equals(manager.getName())) {
                return (MSIViewManager<?>) manager;
            }
        }
        // Fails the calling test instead of returning null, so callers can use the result without
        // a null check.
        throw new AssertionError("no MSI view manager " + name);
    }
}
