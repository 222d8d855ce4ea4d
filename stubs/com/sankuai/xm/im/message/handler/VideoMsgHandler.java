// Stand-in for the IM SDK's video message handler (its message handler module is not in the first commit): where a video message's cover image is kept.
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.im.message.bean.VideoMessage;

public class VideoMsgHandler {

    /** The cover of a video message: the file SDK's folder, video_thumb/<message uuid>.jpg. */
    public static String getThumbnailPath(VideoMessage message) {
        String folder = JavaFileUtils.joinPath(FileAgent.getInstance().getRootPath(), "video_thumb");
        new java.io.File(folder).mkdirs();
        return JavaFileUtils.joinPath(folder, message.getMsgUuid() + ".jpg");
    }
}
