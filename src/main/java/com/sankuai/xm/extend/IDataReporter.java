// The IM SDK extension point that reports statistics events to the monitoring backend.
package com.sankuai.xm.extend;

import com.sankuai.xm.monitor.cat.CATInfo;

import java.util.Map;

public interface IDataReporter {

    void reportEvent(String eventName, Map<String, Object> map);

    void reportCat(CATInfo catInfo);
}
