/*
 * Scanner screen built on the library's QRScanActivity. On creation it initialises the MBar loader
 * and the statistics configuration, then sets the global decoding format from the intent's
 * "Key_CodeType" extra. Decoding is left to the superclass, and handleDecode only forwards to it.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.util.MBarDynloader;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;
import com.meituan.android.edfu.mbar.util.StatisticsUtil;
import com.meituan.android.edfu.mbar.view.QRScanActivity;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.framework.utils.IntentUtils;

public class QRTestActivity extends QRScanActivity {

    private final static int SCAN_FORMAT_ALL = 0;
    private final static int SCAN_FORMAT_QR = 1;
    private final static int SCAN_FORMAT_BAR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MBarDynloader.init(getApplicationContext());

        StatisticsUtil.getInstance().setConfig(new MbarConfig.Builder().setContext(SaContext.getContext()).build());

        // Falls back to 7 when the extra is absent. 7 goes to the default branch like any value
        // other than 3 or 4, so all formats are scanned.
        int codeType = IntentUtils.getIntExtraWithFallback(getIntent(), "Key_CodeType", 7);

        switch (codeType) {
            case 3:
                // DetectorConfig.scanFormat is read through the class, so this choice applies to
                // later detector use across the process, not only to this activity.
                DetectorConfig.scanFormat = SCAN_FORMAT_BAR;
                break;
            case 4:
                DetectorConfig.scanFormat = SCAN_FORMAT_QR;
                break;
            default:
                DetectorConfig.scanFormat = SCAN_FORMAT_ALL;
                break;
        }
    }

    @Override
    public void handleDecode(Result rawResult) {
        super.handleDecode(rawResult);
    }

}
