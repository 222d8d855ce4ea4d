package com.dianping.gcmrnmodule.protocols;

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper;

/**
 * A React view that hosts a Shield page: the managers' commands reach the page through its host.
 */
public interface MRNModuleContainerProtocol {

    MRNModuleBaseHostWrapper getHostInterface();
}
