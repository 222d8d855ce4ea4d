// Stand-in for the Kwai player kit's engine (wayne vod) play-start listener (obfuscated `d.i`).
package com.kwai.video.waynevod.d;

public interface i {
    void onStart();
}
