/*
 * Reply body of the IVenusApi upload: a success flag plus a LinkData. Fields are matched to JSON
 * keys by name, so renaming one changes what a JSON converter fills.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

@Keep
public class MapChannelVenusImgDTO {
    @Keep
    public static class LinkData {
        public boolean isExist;
        public String format;
        public String originalFileName;
        public int originalFileSize;
        public int height;
        public int width;
        public String fileKey;
        public String originalLink;
        public String rqst_file_md5;
        public boolean isImage;
    }

    public boolean success;
    public LinkData data;
}
