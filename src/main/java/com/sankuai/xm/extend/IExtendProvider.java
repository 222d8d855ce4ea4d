// The IM SDK extension provider: the host app's platform helper, scheduler and data reporter.
package com.sankuai.xm.extend;

import com.sankuai.xm.threadpool.BaseScheduler;

public interface IExtendProvider {

    IPlatformHelper getPlatformHelper();

    BaseScheduler getBaseScheduler();

    IDataReporter getDataReporter();
}
