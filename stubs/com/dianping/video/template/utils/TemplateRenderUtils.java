// Stand-in for the video SDK template engine's GL render helpers: TemplateRenderUtils.
package com.dianping.video.template.utils;

public class TemplateRenderUtils {
}
