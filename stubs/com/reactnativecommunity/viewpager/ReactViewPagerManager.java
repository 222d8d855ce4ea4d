// Stand-in for the react-native-community view pager manager: "RNCViewPager" with page commands.
package com.reactnativecommunity.viewpager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class ReactViewPagerManager extends ViewGroupManager<ReactViewPager> {

    private static final String REACT_CLASS = "RNCViewPager";
    private static final int COMMAND_SET_PAGE = 1;
    private static final int COMMAND_SET_PAGE_WITHOUT_ANIMATION = 2;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactViewPager createViewInstance(ThemedReactContext reactContext) {
        return new ReactViewPager(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("setPage", COMMAND_SET_PAGE, "setPageWithoutAnimation", COMMAND_SET_PAGE_WITHOUT_ANIMATION);
    }

    @Override
    public void receiveCommand(ReactViewPager root, int commandId, ReadableArray args) {
        // Both commands switch without animation and unknown ones are ignored; the library
        // animates setPage and throws on unknown commands.
        if ((commandId == COMMAND_SET_PAGE || commandId == COMMAND_SET_PAGE_WITHOUT_ANIMATION)
                && args != null && args.size() > 0) {
            root.setCurrentPage(args.getInt(0));
        }
    }
}
