/*
 * Reports a ping time as a "pdt" event through the data reporter, labelled with getProcessId under
 * "net" and the time under "time".
 */
package com.sankuai.xm.base;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.util.HashMap;

public class PingStatistics {
    public static void reportPing(long time) {
        HashMap<String, Object> labelsMap = new HashMap<>();
        labelsMap.put("net", PlatformHelperWrapper.getInstance().getProcessId());
        labelsMap.put("time", time);
        DataReporterWrapper.getInstance().reportEvent("pdt", labelsMap);
    }
}
