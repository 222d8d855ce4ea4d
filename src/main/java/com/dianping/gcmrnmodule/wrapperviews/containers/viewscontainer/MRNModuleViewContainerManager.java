package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;

/**
 * Manager of the single-view containers; each subclass makes its own container and checks its children.
 */
public abstract class MRNModuleViewContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleViewContainerWrapperView> {
}
