/*
 * Handles the empower.reportCodeLog bridge call by turning the page's argument JSON into a code
 * log report. ReportLogArgument.parse builds the fields, CodeLogger sends them at level 2, and the
 * page then gets either a success callback or an error message.
 */
package com.sankuai.saas.foundation.knb.module.jshandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.knb.module.model.ReportLogArgument;
import com.sankuai.saas.foundation.knb.module.util.ReportUtils;

@JsHandler(name = "empower.reportCodeLog", signature = "AjLEb+eGsxxBIBndzniCinPnQVIMh4RfHV7jNtdNfQvGb5AKctWO0L/gg7qQT2E9YlEeT9OX1Fh0gyhtGHrXuA==")
public class ReportCodeLogJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        try {
            // parse returns null for null or empty args or JSON it cannot read, which leads to the
            // error branch.
            ReportLogArgument argument = ReportLogArgument.parse(this.jsBean().argsJson);
            if (argument != null) {
                CodeLogger.obtainMessage().setScene(argument.scene).setLevel(2).setType(
                        argument.type).setModule(argument.module).setEvent(argument.event).putValues
                                             (argument.extra).report();
                this.jsCallback();
            } else {
                this.jsCallbackErrorMsg("report log argument error");
            }
        } catch (Exception exception) {
            // An exception from parsing or reporting is itself reported under report_log with the
            // raw args, and the page then gets a fixed error text.
            ReportUtils.reportError("report_log", exception, this.jsBean().argsJson);
            this.jsCallbackErrorMsg("report fail");
        }

    }
}
