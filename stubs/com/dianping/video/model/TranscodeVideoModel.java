// Stand-in for the video SDK's media data models: TranscodeVideoModel.
package com.dianping.video.model;

public class TranscodeVideoModel {
}
