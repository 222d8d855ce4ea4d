/*
 * Subclass of MRNModuleViewContainerWrapperView that adds no behaviour, giving empty-view
 * containers their own type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext

class MRNModuleEmptyViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext)
