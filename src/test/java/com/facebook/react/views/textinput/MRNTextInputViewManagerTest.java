/*
 * Builds an MRN text input inside a page opened by MSIViewManagerTest.openPage and records every
 * event its UIManager dispatcher sends as "name@tag". setText fires one topChange. The
 * updateAttributedValue command then replaces the text with a text segment followed by an image
 * segment. The image segment's text must end up covered by exactly one CenterImageSpan, and the
 * replacement must fire topChange again. Last, IME_ACTION_DONE must dispatch topSubmitEditing.
 */
package com.facebook.react.views.textinput;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MRN's text input reports each change of its text and each submit to the page; its
 * updateAttributedValue command sets text and image segments, an image segment's text covered by
 * an image span.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNTextInputViewManagerTest {

    /**
     * Builds one segment map for updateAttributedValue and adds the imageSource key only when an
     * image is given.
     */
    private static Map<String, Object> segment(String type, String text, Map<String, Object> image) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("text", text);
        if (image != null) {
            map.put("imageSource", image);
        }
        return map;
    }

    @Test
    public void inputReportsTextChangesAndTakesImageSegments() {
        ReactInstanceManager page = MSIViewManagerTest.openPage();
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        ThemedReactContext context = new ThemedReactContext(reactContext, reactContext.getCurrentActivity());
        final List<String> events = new ArrayList<>();
        // Each event is stored as its name and view tag, so the asserts can compare plain strings.
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                events.add(event.getEventName() + "@" + event.getViewTag());
            }
        });
        MRNTextInputViewManager manager = new MRNTextInputViewManager();
        // The view is created with tag 30, which is the tag every expected event carries.
        MRNTextInputView input = (MRNTextInputView) manager.createView(30, context,
                new ReactStylesDiffMap(Arguments.createMap()));

        input.setText("ab");
        assertEquals(Collections.singletonList("topChange@30"), events);

        Map<String, Object> image = new HashMap<>();
        image.put("uri", "file:///sdcard/smile.png");
        image.put("width", 12.0);
        image.put("height", 12.0);
        // The command id comes from the manager's own commands map, and its argument array holds a
        // single list of segments.
        manager.receiveCommand(input, manager.getCommandsMap().get("updateAttributedValue"),
                Arguments.makeNativeArray(Collections.singletonList(
                        Arrays.asList(segment("text", "hi", null), segment("image", "[smile]", image)))));
        Editable text = input.getText();
        // The segments are joined in order, "hi" and then "[smile]".
        assertEquals("hi[smile]", text.toString());
        CenterImageSpan[] spans = text.getSpans(0, text.length(), CenterImageSpan.class);
        assertEquals(1, spans.length);
        // The span starts right after "hi", at 2, and ends at 2 plus the 7 characters of
        // "[smile]", at 9.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
        assertEquals("topChange@30", events.get(events.size() - 1));

        // Clearing first means the check below sees only events from the editor action.
        events.clear();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The recorded events are passed as the failure message.
        assertTrue(events.toString(), events.contains("topSubmitEditing@30"));
    }
}
