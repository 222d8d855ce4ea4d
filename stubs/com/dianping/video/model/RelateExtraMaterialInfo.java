// Stand-in for the video SDK's media data models: RelateExtraMaterialInfo.
package com.dianping.video.model;

public class RelateExtraMaterialInfo {
}
