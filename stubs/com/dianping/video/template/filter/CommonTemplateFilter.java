// Stand-in for the video SDK template engine's common GL filter: CommonTemplateFilter.
package com.dianping.video.template.filter;

public class CommonTemplateFilter {
}
