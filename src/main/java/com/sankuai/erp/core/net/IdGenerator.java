/*
 * Returns random UUID strings with the hyphens stripped, leaving 32 hexadecimal characters.
 */
package com.sankuai.erp.core.net;

import java.util.UUID;

public class IdGenerator {
    /**
     * 去掉横线的uuid，32 个字符长度
     *
     * @return id
     */
    public static String generate() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
