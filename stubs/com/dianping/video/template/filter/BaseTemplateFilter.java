// Stand-in for the video SDK template engine's base GL filter: BaseTemplateFilter.
package com.dianping.video.template.filter;

public class BaseTemplateFilter {
}
