// Stand-in for the video SDK's media data models: SectionFilterData.
package com.dianping.video.model;

/** A filter applied to one section of the video. */
public class SectionFilterData {
}
