// Stand-in for the video SDK's media data models: CompositeVideoModel.
package com.dianping.video.model;

public class CompositeVideoModel {
}
