/*
 * One test opens an MRN page, wraps its context in a ThemedReactContext and listens on the
 * UIManager's event dispatcher. Each dispatched event is recorded as "name@tag". It creates the
 * input with view tag 31 through the manager and then drives it with setText, setSelection and the
 * manager's insertAttributedValue and clearText commands. Event checks come after setText and
 * after the image insert. Text and span checks come after the insert, and a text check after the
 * clear.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import android.text.Editable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The retail plug-in's text input (the IM bundle's React package makes its manager) reports each
 * change of its text as onChangeAttributedRawValue; an inserted image segment's text is covered by
 * an image span; deleteText and clearText edit it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SGBMRNTextInputViewManagerTest {

    @Test
    public void inputReportsAttributedChanges() {
        ReactInstanceManager page = MSIViewManagerTest.openPage();
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        ThemedReactContext context = new ThemedReactContext(reactContext, reactContext.getCurrentActivity());
        final List<String> events = new ArrayList<>();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                // Recording the view tag with the name lets assertions check that events come from
                // the view created with tag 31.
                events.add(event.getEventName() + "@" + event.getViewTag());
            }
        });
        SGBMRNTextInputViewManager manager = new SGBMRNTextInputViewManager();
        // The view is created with an empty props map.
        SGBMRNTextInputView input = (SGBMRNTextInputView) manager.createView(31, context,
                new ReactStylesDiffMap(Arguments.createMap()));

        input.setText("ab");
        // Setting the text and moving the cursor to its end, position 2, must report an attributed
        // change.
        input.setSelection(2);
        assertTrue(events.toString(), events.contains("onChangeAttributedRawValue@31"));

        Map<String, Object> image = new HashMap<>();
        image.put("uri", "file:///sdcard/smile.png");
        // Width and height are doubles because that is how JS numbers arrive in a React map.
        image.put("width", 12.0);
        image.put("height", 12.0);
        Map<String, Object> segment = new HashMap<>();
        segment.put("type", "image");
        segment.put("text", "[smile]");
        segment.put("imageSource", image);
        // Clearing the list means the next check sees only events caused by the insert.
        events.clear();
        manager.receiveCommand(input, "insertAttributedValue",
                Arguments.makeNativeArray(Collections.singletonList(segment)));
        Editable text = input.getText();
        // The segment's text "[smile]" goes in at the cursor, position 2, which gives "ab[smile]".
        assertEquals("ab[smile]", text.toString());
        CenterImageSpan[] spans = text.getSpans(0, text.length(), CenterImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        // The span runs from 2 to 9, because "[smile]" has 7 characters and 2 + 7 = 9; exactly one
        // CenterImageSpan covers it.
        assertEquals(9, text.getSpanEnd(spans[0]));
        assertTrue(events.toString(), events.contains("onChangeAttributedRawValue@31"));

        // clearText takes no arguments, so null is passed.
        manager.receiveCommand(input, "clearText", null);
        assertEquals("", input.getText().toString());
    }
}
