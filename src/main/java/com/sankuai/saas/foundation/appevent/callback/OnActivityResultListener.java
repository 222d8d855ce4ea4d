package com.sankuai.saas.foundation.appevent.callback;

import android.content.Intent;

public interface OnActivityResultListener {

    /**
     * Called when Activity calls onActivityResult
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data data
     * @return whether interrupt
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
