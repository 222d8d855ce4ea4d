package com.sankuai.meituan.kernel.net;

import java.io.File;
import java.io.IOException;

/**
 * Brotli 解压缩服务接口
 */
public interface IBrotliService {

    /**
     * BrotliUtils looks the implementation up under this name, so a service registered under
     * another name is not found.
     */
    String CRONET_SERVICE_NAME = "cronet_brotli_service";

    /**
     * 解压缩byte数组
     *
     * @param input 待解压数组
     */
    byte[] decompress(byte[] input) throws BrotliException;

    /**
     * 判断Brotli Module是否已经安装
     *
     * @return true：已安装
     */
    boolean isSupported();

    /**
     * 压缩文件
     *
     * @param input  input file.
     * @param output output file.
     */
    int compressFile(File input, File output);

    /**
     * Carries a numeric error code with the message. As an IOException, it is caught wherever
     * IOException is handled.
     */
    class BrotliException extends IOException {
        private final int errorCode;

        public BrotliException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
