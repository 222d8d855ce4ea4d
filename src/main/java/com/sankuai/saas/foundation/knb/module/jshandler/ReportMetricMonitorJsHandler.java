/*
 * Handles the empower.reportMetricMonitor bridge call by reporting a metric from the page.
 * ReportCatArgument.parse reads key, value and tags, and CodeLogger sends them with fixed scene
 * FE, event report, level 1 and type 0.
 */
package com.sankuai.saas.foundation.knb.module.jshandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.knb.module.model.ReportCatArgument;
import com.sankuai.saas.foundation.knb.module.util.ReportUtils;

@JsHandler(name = "empower.reportMetricMonitor", signature =
        "PY4TTA6TX+V9B9A2aTetGgOGKbPIz+hc8Y4qmBRMn6cACcFC43CJbBpIHRN9tXOfHaTAvdq+mgxAKtbC7ZmcGA=="
)
public class ReportMetricMonitorJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        try {
            ReportCatArgument argument = ReportCatArgument.parse(this.jsBean().argsJson);
            if (argument != null) {
                // The metric key becomes the module, the parsed object is sent as values, and
                // reportValue is at least 1.
                CodeLogger.obtainMessage().setScene("FE").setLevel(1).setType(0).setModule
                        (argument.key).setEvent("report").putValues(argument.tags).setReportValue
                                                                                           (argument.reportValue)
                             .report();
                this.jsCallback();
            } else {
                this.jsCallbackErrorMsg("report cat argument error");
            }
        } catch (Exception exception) {
            ReportUtils.reportError("report_cat", exception, this.jsBean().argsJson);
            // Unlike the code log handler, the failure callback carries the exception's own
            // message.
            this.jsCallbackErrorMsg(exception.getMessage());
        }

    }
}
