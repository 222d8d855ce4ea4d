/*
 * Launches the app's media picker activity for a result, sending the result to the helper fragment
 * that the GetResult base gets from newFragment.
 */
package com.sankuai.titans.widget.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.titans.result.app.GetResult;

public class PictureSelf extends GetResult<PictureSelfFragment> {
    
    public void getPicture(final int requestId, final Bundle bundle) {
        Intent intent = new Intent();
        // Pinning the intent to this app's package keeps the action from resolving to another
        // app's activity.
        intent.setPackage(mActivity.getPackageName());
        intent.setAction("com.sankuai.titans.widget.mediapicker");
        intent.putExtras(bundle);
        getFragment().startActivityForResult(intent, requestId);
    }
    
    @Override
    protected PictureSelfFragment newFragment() {
        return new PictureSelfFragment();
    }
    
    public PictureSelf(Activity activity) {
        super(activity);
    }
}
