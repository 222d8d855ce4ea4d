// Stand-in for the MBar barcode engine's motion listener.
package com.meituan.android.edfu.mbar.camera.decode;

public interface MBarMoveEventListener {
    void onChangeSensor(float x, float y, float z);
}
