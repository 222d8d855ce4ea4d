/*
 * Builds its host as soon as it is made, loads the page, and fills itself with the page's view, so
 * the page exists before React adds or lays out this view. The module managers' commands find the
 * page through getHostInterface.
 */
package com.dianping.gcmrnmodule.wrapperviews;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper;
import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * The React view of a Shield module: it shows the page its host builds for the agent.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleView extends ReactViewGroup implements MRNModuleContainerProtocol {

    private final MRNModuleBaseHostWrapper hostWrapper;

    public MRNModuleView(ReactContext reactContext, HoloAgent agent) {
        super(reactContext);
        hostWrapper = new MRNModuleBaseHostWrapper(reactContext, this, agent);
        // onLoad must run before pageView is read, because the view is null until then.
        hostWrapper.onLoad();
        addView(hostWrapper.pageView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public MRNModuleBaseHostWrapper getHostInterface() {
        return hostWrapper;
    }
}
