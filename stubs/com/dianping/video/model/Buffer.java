// Stand-in for the video SDK's media data models: Buffer.
package com.dianping.video.model;

public class Buffer {
}
