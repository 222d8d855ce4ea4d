/*
 * A separate view type for section footers. It adds nothing to the inherited container wrapper, so
 * it behaves exactly like one.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext

class MRNModuleSectionFooterViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {
}
