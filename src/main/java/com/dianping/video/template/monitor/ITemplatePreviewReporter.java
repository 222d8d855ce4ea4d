/*
 * Declares one callback that receives a filled template preview report item.
 */
package com.dianping.video.template.monitor;

public interface ITemplatePreviewReporter {
    void report(TemplatePreviewReportItem templatePreviewReportItem);
}
