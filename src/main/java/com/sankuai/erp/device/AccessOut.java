package com.sankuai.erp.device;

import java.io.ByteArrayOutputStream;

/**
 * The bytes a device answered to a send or exchange.
 */
public class AccessOut extends ByteArrayOutputStream {
}
