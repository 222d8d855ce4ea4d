/*
 * Subclass of MRNModuleViewContainerWrapperView that adds no behaviour, giving mask containers
 * their own type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext

class MRNModuleMaskViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext)
