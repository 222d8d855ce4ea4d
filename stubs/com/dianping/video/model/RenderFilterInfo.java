// Stand-in for the video SDK's media data models: RenderFilterInfo.
package com.dianping.video.model;

/** One filter of a render pass. */
public class RenderFilterInfo {
}
