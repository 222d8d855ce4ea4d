/*
 * Decodes barcodes from bitmaps or image files. Bitmaps go through BitmapDecodeTask, either
 * synchronously in decode or lazily inside an Observable, and the ZXing result is converted by
 * ConvertUtils. The File variant checks the file and delegates to the path variant, which hands
 * the path to the EBar or the MBar image decoder and emits one converted result from its callback.
 */
package com.sankuai.saas.foundation.scancode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.edfu.mbar.util.ImageScanCodeUtil;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.ebar.util.EBarImageDecodeUtil;
import com.sankuai.saas.foundation.ebar.util.Result;
import com.sankuai.saas.foundation.mrn.util.ScannerUtils;
import com.sankuai.saas.foundation.scancode.decode.BitmapDecodeTask;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.util.ConvertUtils;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;

import rx.Observable;

@Service(service = ScanCodeService.class)
final class ScanCodeServiceImpl extends ABundleService implements ScanCodeService {
    @Override
    @Nullable
    public ScanResult decode(Bitmap bitmap, int codeType) {
        com.google.zxing.Result rawResult = null;
        // Returns null without decoding when none of the low three codeType bits is set: 8 & 7 is
        // 0, so 8 returns null, while 5 & 7 is 5, so 5 proceeds.
        if (null == bitmap || 0 == (codeType & 7)) {
            return null;
        }
        BitmapDecodeTask task = new BitmapDecodeTask(bitmap, codeType);
        try {
            // A thrown exception is reported and swallowed, leaving rawResult null for the
            // converter.
            rawResult = task.call();
        } catch (Exception e) {
            CodeLogger.reportErrorWithDefaultTitle("scancode", "decodeBitmap", "result", null, e);
        }

        return ConvertUtils.convertScanResult(rawResult);
    }

    @Override
    public Observable<ScanResult> decodeRx(@NonNull String imagePath, int codeType) {
        // The empty-path check runs on subscription, so a bad path arrives as onError rather than
        // as an exception from this call.
        return Observable.fromCallable(() -> {
            Preconditions.requireNonEmptyWithMessage(imagePath, "文件路径不得为空");
            return new File(imagePath);
        }).flatMap(file -> Observable.<ScanResult>create(subscriber -> {
            // Checked inside create, so the decoder is chosen anew for each subscription.
            if (ScannerUtils.useEBarGalleryDecode()) {
                //ebar条码解码
                EBarImageDecodeUtil.scanCode(file.getAbsolutePath(), (Result eBarResult) -> {
                    subscriber.onNext(ConvertUtils.convertEBarScanResult(eBarResult));
                    subscriber.onCompleted();
                });
            } else {
                //mbar解码路线
                ImageScanCodeUtil.scanCode(file.getAbsolutePath(), (com.meituan.android.edfu.mbar.util.Result result) -> {
                    subscriber.onNext(ConvertUtils.convertMBarScanResult(result));
                    subscriber.onCompleted();
                });
            }
        }));
    }

    @Override
    public Observable<ScanResult> decodeRx(@NonNull File file, int codeType) {
        // Unlike the path variant, these checks run immediately and throw to the caller.
        Preconditions.requireNonNullWithMessage(file, "图片文件不得为空");
        Preconditions.checkStateWithMessage(file.exists(), "图片文件不存在");
        return decodeRx(file.getAbsolutePath(), codeType);
    }

    @Override
    public Observable<ScanResult> decodeRx(@NonNull Bitmap bitmap, int codeType) {
        // Nothing runs until subscription. Unlike decode(), there is no null or codeType check
        // here, and an exception from call ends the stream with onError.
        return Observable.fromCallable(() -> new BitmapDecodeTask(bitmap, codeType))
                .map(BitmapDecodeTask::call)
                .map(ConvertUtils::convertScanResult);
    }
}
