/*
 * Receives a download's info on progress and when it finishes; it is set through
 * setOnDownloadListener.
 */
package com.kwai.video.ksmediaplayerkit.download;

public interface KSMediaPlayerDownloadListener {

    void onMediaPlayerDownloadProgress(KSMediaPlayerDownloadInfo info);

    void onMediaPlayerDownloadFinish(KSMediaPlayerDownloadInfo info);
}
