/*
 * Subclass of MRNModuleViewContainerWrapperView that adds no behaviour; the loading-fail manager
 * creates it.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext

class MRNModuleLoadingFailViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext)
