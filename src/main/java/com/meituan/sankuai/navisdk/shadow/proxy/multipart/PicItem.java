/*
 * Reply body of IPicPost.getPicUrl: a success flag and its PicData.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

@Keep
public class PicItem {
    public boolean success;
    public PicData data;
}
