/*
 * Error for a single part upload; it adds the number of the failed part to MssError, so callers
 * tracking several parts can tell which one failed.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;

public class MultipartUploadPartError extends MssError {
    //  操作失败的 part number
    public long partNumber;

    public MultipartUploadPartError(ClientException clientException, ServiceException serviceException) {
        super(clientException, serviceException);
    }

}
