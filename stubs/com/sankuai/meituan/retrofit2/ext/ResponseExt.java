// Stand-in for the network library's response extras: the time a response object was made.
package com.sankuai.meituan.retrofit2.ext;

public final class ResponseExt {
    private final long createTime;

    private ResponseExt(long createTime) {
        this.createTime = createTime;
    }

    public static ResponseExt create() {
        return new ResponseExt(System.currentTimeMillis());
    }

    public long getCreateTime() {
        return createTime;
    }
}
