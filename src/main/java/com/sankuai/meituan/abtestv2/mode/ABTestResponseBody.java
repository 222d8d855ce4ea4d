package com.sankuai.meituan.abtestv2.mode;

/**
 * The strategy server's response; its payload is under "body".
 */
public class ABTestResponseBody {
    public ABTestServerData body;
}
