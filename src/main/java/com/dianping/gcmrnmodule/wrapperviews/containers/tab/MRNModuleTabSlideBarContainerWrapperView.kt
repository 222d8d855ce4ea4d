package com.dianping.gcmrnmodule.wrapperviews.containers.tab

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext

/**
 * A wrapper view type for the tab slide bar container. It adds no members and takes all of its
 * behavior from the inherited container wrapper.
 */
class MRNModuleTabSlideBarContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {
}
