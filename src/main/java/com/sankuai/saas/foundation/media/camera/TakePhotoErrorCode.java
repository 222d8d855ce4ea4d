package com.sankuai.saas.foundation.media.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片截取出错码
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TakePhotoErrorCode {

    //业务逻辑错误
    int BIZ_EXCEPTION = 1000;
    // 文件IO操作错误
    int IO_EXCEPTION = 2000;
    // 软件系统错误
    int SYSTEM_EXCEPTION = 3000;
    
}
