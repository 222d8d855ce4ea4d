// Stand-in for the MRN base services: hands a report to the service registered as
// "mrn.babel.report" in the service table; nothing happens when none can be created.
package com.meituan.android.mrn.base.service.babel;

import com.meituan.android.mrn.base.service.IMrnService;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public final class MrnBabelReportUtil {

    public static final String SERVICE_KEY = "mrn.babel.report";

    private MrnBabelReportUtil() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void report(MrnBabelReportParam<?> param) {
        List<IMrnService> services = ServiceLoader.loadServices(IMrnService.class, SERVICE_KEY);
        if (services != null && !services.isEmpty()) {
            services.get(0).invoke(param);
        }
    }
}
