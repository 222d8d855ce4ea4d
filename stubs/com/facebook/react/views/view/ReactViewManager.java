// Stand-in for the React Native view component: the manager of <View>.
package com.facebook.react.views.view;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class ReactViewManager extends ViewGroupManager<ReactViewGroup> {

    public static final String REACT_CLASS = "RCTView";
    private static final int CMD_HOTSPOT_UPDATE = 1;
    private static final int CMD_SET_PRESSED = 2;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("hotspotUpdate", CMD_HOTSPOT_UPDATE, "setPressed", CMD_SET_PRESSED);
    }

    @Override
    public void receiveCommand(ReactViewGroup root, int commandId, ReadableArray args) {
        switch (commandId) {
            case CMD_HOTSPOT_UPDATE:
                // Wrong argument counts are silently ignored in this stub, while React Native's
                // ReactViewManager throws JSApplicationIllegalArgumentException for them.
                if (args != null && args.size() == 2) {
                    root.drawableHotspotChanged(PixelUtil.toPixelFromDIP(args.getDouble(0)),
                            PixelUtil.toPixelFromDIP(args.getDouble(1)));
                }
                break;
            case CMD_SET_PRESSED:
                if (args != null && args.size() == 1) {
                    root.setPressed(args.getBoolean(0));
                }
                break;
            default:
                break;
        }
    }
}
