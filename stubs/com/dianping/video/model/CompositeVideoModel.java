// Stand-in for the video SDK's media data models: CompositeVideoModel.
package com.dianping.video.model;

import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.videofilter.sticker.StickerInfo;

/** What a template composition needs: the template, music, output path, sticker and settings. */
public class CompositeVideoModel {

    public TemplateModel templateModel;
    public String musicPath;
    public String outputPath;
    public StickerInfo stickerInfo;
    public VideoConfigInfo videoConfigInfo;
    public AudioConfigInfo audioConfigInfo = new AudioConfigInfo();
}
