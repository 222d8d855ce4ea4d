/*
 * Lets objects be recycled; Impl.recycleObject calls recycle only on IFinalizer instances.
 */
package com.meituan.android.yoda.interfaces;

public interface IFinalizer {
    class Impl {
        public static void recycleObject(Object object) {
            // Null or other objects fail instanceof and are skipped.
            if (object instanceof IFinalizer) ((IFinalizer) object).recycle();
        }
    }

    void recycle();
}
