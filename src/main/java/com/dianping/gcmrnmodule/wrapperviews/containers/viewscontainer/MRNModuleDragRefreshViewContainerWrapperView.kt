/*
 * Subclass of MRNModuleViewContainerWrapperView that adds no behaviour; the drag-refresh manager
 * creates it.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext

class MRNModuleDragRefreshViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext)
