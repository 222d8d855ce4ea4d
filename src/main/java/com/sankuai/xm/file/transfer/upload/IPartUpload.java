/*
 * Declares a block-by-block upload: prepare, send single Blocks, check progress states, and write
 * the outcome into a wrapper.
 */
package com.sankuai.xm.file.transfer.upload;

import com.sankuai.xm.file.bean.Block;
import com.sankuai.xm.file.proxy.WrapObject;

public interface IPartUpload {
    boolean prepare();
    boolean uploadBlock(Block block);
    boolean isUploading();
    boolean isCancelled();
    boolean isFailed();
    boolean isPaused();
    boolean isComplete();
    boolean fillResult(WrapObject<Boolean> wrapObject);
}
