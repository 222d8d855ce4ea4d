package com.meituan.android.yoda.activity;

import com.sankuai.saas.foundation.knb.ui.KNBActivity;

/**
 * A web page of the verification (its "url" extra), in the app's KNB web container.
 */
public class YodaKNBActivity extends KNBActivity {
}
