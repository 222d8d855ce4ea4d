/*
 * Opens an in-app code scanner through a VIEW intent and turns what it returns into a scan
 * response. scan builds the scanner URI, limits it to this app's package and checks that some
 * activity resolves it. startScanActivity then adds the allowed code types and launches the
 * scanner with request code 109. onActivityResult turns a cancel, missing data, or the returned
 * text and format into an error or a success callback.
 */
package com.meituan.msi.api.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IActivityResult;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 调起扫码功能
 */
public class ScanCodeApi implements IActivityResult, IMsiApi {

    public static final String scanUrlFormat = "imeituan://www.meituan.com/scanQRCodeForResult?openAR=0&albumScanEnable=%d&needResult=1";
    final Context appContext = ApiPortalGlobalEnv.getContext();

    @MsiApiMethod(name = "scanCode", request = ScanCodeApiParam.class, response = ScanCodeApiResponse.class)
    public void scan(ScanCodeApiParam param, MsiContext context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage(appContext.getPackageName());
        int onlyFromCamera = param.onlyFromCamera ? 1 : 0;
        // albumScanEnable is the inverse of onlyFromCamera, flipped by XOR with 1: onlyFromCamera
        // true gives 1, so the URI carries albumScanEnable=0.
        intent.setData(Uri.parse(String.format(Locale.ENGLISH, scanUrlFormat, (onlyFromCamera ^ 1))));
        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            context.onError("packageManager is null");
            return;
        }
        // Resolving first lets the call fail with an error instead of launching an intent that
        // nothing handles.
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            startScanActivity(param.scanType, intent, context);
        } else {
            context.onError("no mtScanCode");
        }
    }

    private void startScanActivity(String[] scanType, Intent data, MsiContext context) {
        ArrayList<String> scanTypes = new ArrayList<>();
        if (scanType != null) {
            Collections.addAll(scanTypes, scanType);
        }
        // A null or an empty scanType both fall back to bar codes plus QR codes.
        if (scanTypes.isEmpty()) {
            scanTypes.add("barCode");
            scanTypes.add("qrCode");
        }

        data.putExtra("scanTypeEnable", true);
        data.putExtra("scanType", scanTypes);
        data.setPackage(appContext.getPackageName());

        context.startActivityForResult(data, 109);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data, MsiContext iApiContext) {
        // Any result code other than RESULT_OK, not only a cancel, is reported as error 101.
        if (resultCode != Activity.RESULT_OK) {
            iApiContext.onError(101, "scan code is cancel");
        } else {
            if (data == null) {
                iApiContext.onError("scan code fail");
            } else {
                ScanCodeApiResponse response = new ScanCodeApiResponse();
                response.result = data.getStringExtra("result_url");
                response.scanType = data.getStringExtra("barcode_format");
                // The charset is fixed here and is not read from the scanner's result.
                response.charSet = "unicode";
                iApiContext.onSuccess(response);
            }
        }
    }
}
