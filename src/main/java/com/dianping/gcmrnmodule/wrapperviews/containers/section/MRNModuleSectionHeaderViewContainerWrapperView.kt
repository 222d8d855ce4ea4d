package com.dianping.gcmrnmodule.wrapperviews.containers.section

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext

/**
 * A separate view type for section headers. It has no body, so all of its behavior comes from the
 * container wrapper it extends.
 */
class MRNModuleSectionHeaderViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {
}
