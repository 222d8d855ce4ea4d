package com.meituan.banma.permission;

import android.Manifest;

/**
 * Runtime permissions, grouped by what a screen asks for.
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {
        public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};

        private Group() {
        }
    }
}
