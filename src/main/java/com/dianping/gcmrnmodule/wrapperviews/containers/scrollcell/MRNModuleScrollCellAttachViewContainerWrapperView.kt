/*
 * Adds no members: this wrapper view is its parent view-container wrapper type under a distinct
 * class, built from the same React context.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext

class MRNModuleScrollCellAttachViewContainerWrapperView(reactContext: ReactContext) :
    MRNModuleViewContainerWrapperView(reactContext) {
}
