/*
 * Photo metadata sent to JS as JSON; @Keep stops code shrinking from renaming the fields Gson
 * writes.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import androidx.annotation.Keep;

@Keep
public class PhotoInfo{

    public int width;
    public int height;
    public int fileSize;
    public String fileType;
    public String fileUrl;
    /**
     * Base64 file content, null unless original data was requested.
     */
    public String data;
}
