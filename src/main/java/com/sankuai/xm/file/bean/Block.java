package com.sankuai.xm.file.bean;

/**
 * One part of a file that a part upload sends on its own (IPartUpload.uploadBlock): its number
 * (from 0), where it starts in the file and how many bytes it holds.
 */
public class Block {
    private final int index;
    private final long offset;
    private final long size;

    public Block(int index, long offset, long size) {
        this.index = index;
        this.offset = offset;
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }
}
