/*
 * Hook given a DownloadContent and a static-image flag that returns the content to use, possibly
 * the same object.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

public interface GlobalDownloadContentInterceptor {
    /**
     * 传入当前的downloadContent对象, 可对当前DownloadContent进行修改.
     *
     * @return 可返回原有对象
     */
    DownloadContent intercept(boolean isStaticImage, DownloadContent downloadContent);
}
