/*
 * AndroidX counterpart of PictureSelf: starts the same media picker action for a result through
 * the PictureSelfFragmentV4 that GetResultV4 gets from newFragment.
 */
package com.sankuai.titans.widget.picture;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.titans.result.v4.GetResultV4;

public class PictureSelfV4 extends GetResultV4<PictureSelfFragmentV4> {
    
    public void getPicture(final int requestId, final Bundle bundle) {
        Intent intent = new Intent();
        intent.setPackage(mActivity.getPackageName());
        intent.setAction("com.sankuai.titans.widget.mediapicker");
        intent.putExtras(bundle);
        // Starting from the fragment rather than the activity sends the result, keyed by
        // requestId, to that fragment's onActivityResult.
        getFragment().startActivityForResult(intent, requestId);
    }
    
    @Override
    protected PictureSelfFragmentV4 newFragment() {
        return new PictureSelfFragmentV4();
    }
    
    public PictureSelfV4(FragmentActivity activity) {
        super(activity);
    }
}
