// Stand-in for the face SDK's liveness detector, an engine: the verification SDK holds one shared
// detector; no detection runs here.
package com.meituan.android.facedetection.algo;

public class FaceLivenessDet {
}
