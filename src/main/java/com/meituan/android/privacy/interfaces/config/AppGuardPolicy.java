/*
 * Holds a guard policy's on/off flag, mode and two text fields, copies them through copyTo, and
 * round-trips them through the Packable stream format.
 */
package com.meituan.android.privacy.interfaces.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AppGuardPolicy implements Packable {
    public boolean enabled = false;
    public int mode = 0;
    public String policyName = "";
    public String policyDesc = "";

    public AppGuardPolicy copy() {
        return copyTo(new AppGuardPolicy());
    }

    <T extends AppGuardPolicy> T copyTo(T policy) {
        // copyTo fills an instance the caller supplies, so a subclass can reuse it and get its own
        // type back. The strings are shared by reference, which is harmless because strings are
        // immutable.
        policy.enabled = this.enabled;
        policy.mode = this.mode;
        policy.policyName = this.policyName;
        policy.policyDesc = this.policyDesc;
        return policy;
    }

    public static AppGuardPolicy create() {
        return new AppGuardPolicy();
    }

    @Override
    public void writeTo(DataOutput out, ByteBuffer buffer) throws IOException {
        // readFrom must read these fields in the same order: boolean, int, then the two strings.
        out.writeBoolean(enabled);
        out.writeInt(mode);
        PrivacyPolicy.writeString(out, buffer, policyName);
        PrivacyPolicy.writeString(out, buffer, policyDesc);
    }

    @Override
    public void readFrom(DataInput in, ByteBuffer buffer) throws IOException {
        enabled = in.readBoolean();
        mode = in.readInt();
        policyName = PrivacyPolicy.readString(in, buffer);
        policyDesc = PrivacyPolicy.readString(in, buffer);
    }
}
