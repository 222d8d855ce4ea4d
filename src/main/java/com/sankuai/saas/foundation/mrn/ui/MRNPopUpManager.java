/*
 * Opens a transparent popup page as an MRN activity, reports whether one is on top, and asks the
 * app event service to pop popups. A page counts as a popup when it is an MRNActivity whose bundle
 * entry is MRN_CONTAINER_BUNDLE, which is the entry that presentPopUp puts into the route. The
 * single instance is created lazily on the first getInstance call.
 */
package com.sankuai.saas.foundation.mrn.ui;

import android.app.Activity;
import android.net.Uri;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public class MRNPopUpManager {
    public static final String MRN_CONTAINER_BUNDLE = "qnh-mrn-popup";

    private static MRNPopUpManager mInstance;

    public static MRNPopUpManager getInstance() {
        if (mInstance == null) {
            mInstance = new MRNPopUpManager();
        }
        return mInstance;
    }

    private MRNPopUpManager() {

    }

    /**
     * Null and non-MRN activities fail the instanceof test and are never treated as popups.
     */
    private boolean isPopupWindow(Activity activity) {
        if (activity instanceof MRNActivity) {
            MRNJsBundle mrnJsBundle = ((MRNActivity) activity).getMRNJsBundle();
            if (mrnJsBundle != null && MRN_CONTAINER_BUNDLE.equals(mrnJsBundle.getEntry())) {
                return true;
            }
        }
        return false;
    }

    public Observable<Integer> presentPopUp(String contentData) {
        // The content data is passed as a URI query parameter, and isTransparent lets the page
        // underneath stay visible.
        Uri popUpUri = new Uri.Builder().scheme("shuguopai")
                .authority("mrn")
                .appendQueryParameter("mrn_biz", "sgemp")
                .appendQueryParameter("mrn_entry", MRN_CONTAINER_BUNDLE)
                .appendQueryParameter("mrn_component", MRN_CONTAINER_BUNDLE)
                .appendQueryParameter("isTransparent", "true")
                .appendQueryParameter("contentData", contentData)
                .build();

        Activity currentActivity = BundlePlatform.getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            return BundlePlatform.routeObservable(currentActivity, popUpUri.toString());
        }

        // With no live activity to route from, nothing opens and the caller receives a single
        // value of 1.
        return Observable.just(1);
    }

    public boolean isPresentingPopUp() {
        return isPopupWindow(BundlePlatform.getCurrentActivity());
    }

    public void dismissAllPopUps() {
        // The filter returns false only for popup activities, so they are the ones it marks apart
        // from all other pages.
        BundlePlatform.getService(AppEventService.class).
                popByFilter((ActivityModel activityModel) -> !isPopupWindow(activityModel.getActivity()));
    }
}
