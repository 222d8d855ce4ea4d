// Stand-in for the hot-patch engine's patch decryption: patches come encrypted with the engine's key,
// which this stand-in does not have, so no patch can be decrypted.
package com.meituan.robust.assistant;

import android.content.Context;

public final class VerifyUtils {
    private VerifyUtils() {
    }

    /**
     * Decrypts the patch at encryptedPath to decryptedPath; false, as there is no key here.
     */
    public static boolean decryptPatch(Context context, String encryptedPath, String decryptedPath) {
        return false;
    }
}
