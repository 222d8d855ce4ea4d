/*
 * Declares native Yoga node operations implemented in the mrnmodule-jni library, which loads when
 * the class first initializes; nodes pass as raw long references.
 */
package com.dianping.gcmrnmodule.wrapperviews.shadow;

import com.meituan.android.soloader.SoLoader;

public class MRNModuleNative {
    static {
        SoLoader.loadLibrary("mrnmodule-jni");
    }

    public static native void mrnmoduleYogaRemoveParent(long nodeRef);

    public static native void mrnmoduleYogaMarkParent(long nodeRef, long parentRef);

    public static native void mrnmoduleYogaMarkNewLayout(long nodeRef, boolean newLayoutRef);
}
