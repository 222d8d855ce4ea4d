/*
 * Holds compressToZip's output file and the entry-level and stream-level exceptions it recorded.
 */
package com.meituan.sankuai.navisdk.s3;

import java.io.File;

public class ZipFileModel {
    public Exception zipException, zipWriteException;
    /**
     * 压缩文件
     */
    public File zipFile;
}
