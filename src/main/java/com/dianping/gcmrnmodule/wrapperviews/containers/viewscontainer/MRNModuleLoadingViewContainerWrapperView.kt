/*
 * Subclass of MRNModuleViewContainerWrapperView that adds no behaviour; the loading manager
 * creates it.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext

class MRNModuleLoadingViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext)
