// The IM SDK integration point where the host app plugs in its encryption.
package com.sankuai.xm.integration.crypto;

public interface ICrypto {
}
