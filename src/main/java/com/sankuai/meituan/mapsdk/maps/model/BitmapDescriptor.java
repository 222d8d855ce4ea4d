/*
 * Holds a bitmap together with a name and an arbitrary data object, and reports its size from the
 * bitmap.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IBitmapDescriptor;

/**
 * 图标
 */
public final class BitmapDescriptor implements IBitmapDescriptor {

    private Bitmap bitmap;
    private String name;
    private Object data;
    private int width;
    private int height;

    /**
     * Reads the bitmap's height on each call, giving 0 when the bitmap is null.
     */
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Deprecated
    public BitmapDescriptor(@NonNull String name, @NonNull Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    @Deprecated
    public BitmapDescriptor(Bitmap bitmap) {
        // The name joins a fixed prefix, the bitmap's toString and System.nanoTime, so descriptors
        // built from the same bitmap at different moments usually get different names; a null
        // bitmap throws here.
        this("mapsdk" + bitmap.toString() + "_" + System.nanoTime(), bitmap);
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }
}
