// Stand-in for the video SDK's EGL helpers: WindowSurface.
package com.dianping.video.gles;

public class WindowSurface {
}
