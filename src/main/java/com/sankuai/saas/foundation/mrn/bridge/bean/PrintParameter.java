/*
 * Collects a print request from a SafeReadableMap: the printer puid, job type, content, an
 * optional page size and extension controls. parse validates the job type before reading the rest.
 * It builds a page size only when both dimensions are present. On the extension controls it sets
 * only the peel flag, defaulting to false.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.printer.model.PrintExtControl;
import com.sankuai.saas.foundation.printer.model.Size;
import com.sankuai.saas.framework.utils.Preconditions;

public class PrintParameter {

    public String puid;

    public int jobType;

    public String content;

    public Size pageSize;

    public PrintExtControl extControl;

    @NonNull
    public static PrintParameter parse(SafeReadableMap source) {
        final PrintParameter parameter = new PrintParameter();
        parameter.puid = source.getString("puid");
        // A missing jobType yields -1. That value falls below the checked range of 2 to 6 and
        // fails the check, so the job type is in effect required.
        parameter.jobType = source.getInt("jobType", -1);
        Preconditions.checkInRangeWithMessage(parameter.jobType, 2, 6, "打印任务类型参数非法");
        parameter.content = source.getString("content");

        // When only one of pageWidth and pageHeight is given, pageSize stays null.
        if (source.hasKey("pageWidth") && source.hasKey("pageHeight")) {
            parameter.pageSize = Size.create(source.getInt("pageWidth"), source.getInt("pageHeight"));
        }
        final PrintExtControl.Builder builder = new PrintExtControl.Builder();
        builder.setPeel(source.getBoolean("peel", false));
        parameter.extControl = builder.build();
        return parameter;
    }
}
