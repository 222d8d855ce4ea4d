/*
 * Pairs a non-null command name with its raw byte payload, both held in final package-visible
 * fields.
 */
package com.sankuai.saas.foundation.push.model;

import androidx.annotation.NonNull;

public class SharkResult {
    @NonNull
    final String cmd;
    final byte[] content;

    public SharkResult(@NonNull String cmd, byte[] content) {
        this.cmd = cmd;
        this.content = content;
    }
}
