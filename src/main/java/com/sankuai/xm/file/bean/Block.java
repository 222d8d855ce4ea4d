package com.sankuai.xm.file.bean;

/**
 * One part of a file that a part upload sends on its own (IPartUpload.uploadBlock).
 */
public class Block {
}
