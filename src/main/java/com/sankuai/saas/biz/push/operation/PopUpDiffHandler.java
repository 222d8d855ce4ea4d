/*
 * Forwards pop-up content data to the MRN pop-up manager and returns its Observable unchanged.
 */
package com.sankuai.saas.biz.push.operation;

import com.sankuai.saas.foundation.mrn.ui.MRNPopUpManager;

import rx.Observable;

public class PopUpDiffHandler {

    public static Observable<Integer> presentPopUp2(String contentData) {
        return MRNPopUpManager.getInstance().presentPopUp(contentData);
    }

}
