// Stand-in for the Kwai player adapter's app config type (app name, device id, version, video-id play values).
package com.kwai.video.ksmediaplayeradapter.model;

public interface c_2 {
    String a();

    String b();

    String c();

    int d();

    int e();
}
