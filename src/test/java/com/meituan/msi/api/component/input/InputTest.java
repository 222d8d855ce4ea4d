package com.meituan.msi.api.component.input;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.meituan.android.mrn.module.msi.msiviews.MRNMSIViewGroup;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An MRN page's MSIInput view is the MSI Input box, made with the page's props: what the user types
 * while it has focus comes back to the view as onInput, its action key as onConfirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class InputTest {

    @Test
    public void pageInputTakesItsPropsAndSendsWhatIsTypedAndConfirmed() throws Exception {
        // as the app's init task sets MSI up
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        ReactInstanceManager page = MSIViewManagerTest.openPage();
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        List<Event> events = new ArrayList<>();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(events::add);

        Input input = createInput(page, 9, "{\"value\":\"12\",\"placeholder\":\"数量\",\"type\":\"number\","
                + "\"maxLength\":3,\"confirmType\":\"send\",\"confirmHold\":true}");
        assertEquals("12", input.getValue());
        assertEquals("数量", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEND, input.getImeOptions());
        // the page's own value is not sent back as input, nor is text set while the input has no focus
        input.setText("1");
        assertTrue(events.isEmpty());

        assertTrue(input.requestFocus());
        input.append("245");
        assertEquals("124", input.getValue());
        assertEquals(1, events.size());
        assertEquals("topInput", events.get(0).getEventName());
        assertEquals(9, events.get(0).getViewTag());
        assertEquals("124", eventData(events.get(0)).getString("value"));
        assertEquals("9", eventData(events.get(0)).getString("viewId"));

        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(2, events.size());
        assertEquals("topConfirm", events.get(1).getEventName());
        assertEquals("124", eventData(events.get(1)).getString("value"));

        // a password without a length limit; an unknown action key is done; a disabled input takes no focus
        Input password = createInput(page, 10, "{\"password\":true,\"maxLength\":-1}");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        password.setText("secret-longer-than-any-default-limit-of-one-hundred-and-forty-characters");
        assertEquals(72, password.getValue().length());
        // the action key confirms (and closes the keyboard) whether or not the input has focus; other actions send nothing
        password.onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        assertEquals(2, events.size());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(3, events.size());
        assertEquals("topConfirm", events.get(2).getEventName());
        assertEquals(10, events.get(2).getViewTag());
        Input disabled = createInput(page, 11, "{\"disabled\":true,\"confirmType\":\"later\"}");
        assertEquals(EditorInfo.IME_ACTION_DONE, disabled.getImeOptions());
        assertTrue(disabled.isReadOnly());
        assertFalse(disabled.requestFocus());
        assertEquals(3, events.size());
    }

    /** The Input that the page's MSIInput view manager makes for a React view with these props. */
    private static Input createInput(ReactInstanceManager page, int tag, String props) throws Exception {
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        View group = MSIViewManagerTest.viewManager(page, "MSIInput").createView(tag,
                new ThemedReactContext(reactContext, reactContext.getCurrentActivity()),
                new ReactStylesDiffMap(ConversionUtil.jsonToWritableMap(new JSONObject(props))));
        return (Input) ((MRNMSIViewGroup) group).getMsiView();
    }

    private static ReadableMap eventData(Event event) {
        return ReflectionHelpers.getField(event, "eventData");
    }
}
