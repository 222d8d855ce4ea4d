package com.sankuai.saas.foundation.scancode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sankuai.saas.foundation.scancode.model.ScanResult;

import java.io.File;

import rx.Observable;

/**
 * Bitmap and image decoding. The implementation treats codeType as a bit mask.
 */
public interface ScanCodeService {
    String KEY_SCAN_RESULT = "Key_ScanResult";
    String KEY_SCAN_RESULT_STR = "Key_ScanResultStr";

    /**
     * 对位图解码，返回扫码结果。<br/>
     * <p>
     * <br/>注意：
     * <ol>
     * <li>该函数是同步执行的，执行耗时和图片大小相关，请自行新建线程（子线程或 IntentService），避免阻塞主线程</li>
     * </ol>
     *
     * @param bitmap   解码的图片
     * @param codeType 解码的码类型
     * @return 扫码结果。
     */
    @WorkerThread
    @Nullable
    ScanResult decode(Bitmap bitmap, int codeType);

    /**
     * 从图片路径中解码扫码结果。
     *
     * @param imagePath 图片文件绝对路径
     * @param codeType  解码的码类型
     * @return 扫码结果。
     */
    Observable<ScanResult> decodeRx(@NonNull String imagePath, int codeType);

    /**
     * 从图片文件中解码扫码结果。
     *
     * @param file     图片文件
     * @param codeType 解码的码类型
     * @return 扫码结果。
     */
    Observable<ScanResult> decodeRx(@NonNull File file, int codeType);

    /**
     * 对位图解码，返回扫码结果。
     *
     * @param bitmap   解码的图片
     * @param codeType 解码的码类型
     * @return 扫码结果。
     */
    Observable<ScanResult> decodeRx(@NonNull Bitmap bitmap, int codeType);
}
