// Stand-in for the video SDK's EGL helpers: EglCore.
package com.dianping.video.gles;

public class EglCore {
}
