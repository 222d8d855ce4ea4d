/*
 * Shows a captcha dialog in which a scrambled image, rebuilt from strips, must be traced by finger
 * on a TouchView, and sends the recorded trace for verification. initViews wires the views and
 * starts loadNineDiagram, which fetches the images and a hint, reassembles the large image through
 * splitImage and shows the small tip image. The TouchView listener tracks the gesture in
 * moveValid, firstDownTime and moveCount, and calls submitTrace, which packs the points into a
 * behavior payload, encrypts it and passes it to verifyCaptcha. Results come back through
 * onVerifySuccess and onVerifyError, and the submitting flag blocks new gestures until handleError
 * clears it.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.NineDiagramResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NineDiagramVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.Point;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.TraceEncryption;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public final class NineDiagramDialogFragment extends BaseDialogFragment {
    /**
     * Time limit in milliseconds, measured from firstDownTime to event 1; for example a first down
     * at 1000 and event 1 at 4500 gives 3500, which exceeds it and marks the move invalid.
     */
    private final int overtimeDelay = 3000;
    private final int        angleLimit                = 90;
    /**
     * submitTrace rejects shorter traces, so 9 points shows the move-slow tip and resets the view,
     * while 10 points are sent.
     */
    private final int        minPointCount             = 10;
    /**
     * Incremented on every event 1, valid or not, and not reset in this class, so addCount reports
     * all attempts made in this dialog.
     */
    int     moveCount        = 0;
    TouchView                touchView;
    TextView                 captionPrefix;
    private TextView         captionPostfix;
    private ImageView        tipImage;
    private ImageTextView    successImageText;
    private View             closeButton;
    private View             titleView;

    private View             rootView;
    /**
     * Filled with the TouchView's screen position in submitTrace and sent as the client
     * coordinates.
     */
    int[] screenLocation = new int[2];

    private View              divider;
    private NineDiagramResult result;
    long firstDownTime;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; every delayed clear, re-enable and reload goes through it.
     */
    Handler handler       = new Handler();
    private long              startTime;
    /**
     * -1 marks "not yet touched"; it is set only on the first event 0 ever, so retries keep the
     * original value for addTimestamp.
     */
    long firstTouchTime = -1;
    /**
     * Raw list from the response: index 0 is the Base64 large image and index 1 the Base64 tip
     * image.
     */
    private List imageList    = null;
    /**
     * Set in submitTrace once a trace passes the point check; the listener ignores all events
     * while it is true, and only the generic branch of handleError clears it.
     */
    boolean submitting     = false;
    /**
     * Decided by the last event 2 (last point inside the view and fewer than 200 points) and
     * cleared on overtime; event 1 submits only when it is true.
     */
    boolean moveValid = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; only the theme is customised.
        setStyle(0, R.style.YodaAlertDialogStyle);

    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Sizes the window as 300 by 400 density-independent pixels, for example 600 by 800 px
            // at density 2.0.
            params.width = (int) (metrics.density * 300.0);
            params.height = (int) (metrics.density * 400.0);
            // The decor view is made transparent so that only the inflated layout draws the
            // dialog's background.
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setAttributes(params);
        }
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_ninediagram, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    protected void onVerifyEvent(String requestCode, int action, @Nullable Bundle params) {
    }

    @Override
    protected void verifyCaptcha(String inputCode) {
        // An empty code, for instance from an empty encryption result, is not sent.
        if (isStopped()) {
            return;
        } else if (TextUtils.isEmpty(inputCode)) {
            return;
        }

        // Result handling goes through verifyCallback, which leads back to the onVerify* methods
        // below.
        new NineDiagramVerifyCaller(getActivity(), verifyCallback, inputCode, token).call(requestCode);
    }

    @Override
    protected void onVerifySuccess(String requestCode, String asgardToken) {
        // 回调成功
        showSuccessState();

        // submitTrace disabled touch before the request, so the trace is cleared now and input
        // returns 1500 ms later; submitting stays true, so the listener keeps ignoring gestures.
        touchView.clear();
        handler.postDelayed(() -> touchView.setTouchable(true), 1500);
    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        handleError(requestCode, error);
        // error 后无论成功失败都打开touchable
        handler.postDelayed(() -> touchView.setTouchable(true), 1500);
    }

    @Override
    protected void onVerifyFail(String requestCode) {
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
    }

    @Override
    void releaseViews() {
        if (touchView != null) {
            touchView.release();
        }
    }

    private void initViews(View view) {
        rootView = view;
        touchView = view.findViewById(R.id.yoda_ninediagram_image);
        divider = view.findViewById(R.id.divider);
        titleView = view.findViewById(R.id.yoda_ninediagram_title);
        // The image request starts before captionPrefix and tipImage are looked up below; the
        // success callback writes to them, so it relies on the response arriving after initViews
        // has returned.
        loadNineDiagram();

        successImageText = view.findViewById(R.id.verify_success_image_tv);
        // The cast is needed because the bitmap itself is later handed to setTextWithIcon.
        BitmapDrawable successBgDrawable = getContext() == null ? null : (BitmapDrawable) getContext().getResources()
                .getDrawable(R.drawable.ninediagram_verify_success);
        // Drawable.setTint exists only from API 21, so older devices keep the untinted icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(successBgDrawable != null){
                successBgDrawable.setTint(Utils.getColor(R.color.yoda_img_tint_color));
            }
        }
        final Drawable dividerBg = UIConfigEntrance.getInstance().getDividerDrawable();
        if (dividerBg != null) {
            divider.setBackground(dividerBg);
        }
        if(getContext() != null && successBgDrawable != null) {
            successImageText.setTextWithIcon(Utils.getString(R.string.yoda_ninediagram_verify_success),
                    successBgDrawable.getBitmap(),0, 14);
        }

        touchView.setListener(eventType -> {
            if (submitting) {
                return;
            }

            switch (eventType) {
                case 0:
                    // 第一个点
                    firstDownTime = touchView.getmFirstDownTime();
                    if(firstTouchTime == -1 ){
                        firstTouchTime = System.currentTimeMillis();
                    }
                    return;
                // Event 1 ends a gesture: it applies the overtime rule and then submits if the
                // move is still valid.
                case 1:
                    moveCount++;

                    // 过期时间判断
                    if (System.currentTimeMillis() - firstDownTime > overtimeDelay) {
                        Utils.showTip(captionPrefix, R.string.yoda_ninediagram_verify_overtime);
                        moveValid = false;
                        // The path is flashed red at once and cleared 1500 ms later so the user
                        // sees the rejected trace.
                        touchView.flashFirstPathRed();
                        handler.postDelayed(() -> {
                            touchView.clear();
                        }, 1500);
                    }

                    if (moveValid) {
                        submitTrace();
                    }
                    return;
                case 2:
                    List<Point> pointList = touchView.getMotionList();
                    // A list of exactly 200 points counts as too slow a trace; any other size is
                    // judged only by whether its last point is inside the view.
                    if (pointList.size() == 200) {
                        Utils.showTip(captionPrefix, R.string.yoda_ninediagram_please_movefast);
                        moveValid = false;
                    } else {
                        moveValid = !isOutOfBounds(pointList.get(pointList.size() - 1));
                    }
                    break;
                default:
                    break;
            }
        });
        captionPrefix = view.findViewById(R.id.yoda_ninediagram_caption_prefix);
        captionPostfix = view.findViewById(R.id.yoda_ninediagram_caption_postfix);
        tipImage = view.findViewById(R.id.yoda_ninediagram_tip_text);
        closeButton = view.findViewById(R.id.yoda_ninediagram_close);
        final Drawable closeBg = UIConfigEntrance.getInstance().getCloseDrawable();
        if (closeBg != null) {
            closeButton.setBackground(closeBg);
        }
        closeButton.setOnClickListener(view1 -> cancelDialog());
        startTime = System.currentTimeMillis();
        touchView.setInitTime(startTime);
        int titleTextColor = UIConfigEntrance.getInstance().getTextColor();
        // Without a configured color, black is used instead.
        if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
            captionPrefix.setTextColor(titleTextColor);
            captionPostfix.setTextColor(titleTextColor);
            successImageText.setTextColor(titleTextColor);
        } else {
            titleTextColor = Utils.getColor(android.R.color.black);
            captionPrefix.setTextColor(titleTextColor);
            captionPostfix.setTextColor(titleTextColor);
            successImageText.setTextColor(titleTextColor);
        }
    }

    private boolean isOutOfBounds(Point point) {
        // Bounds are inclusive, so a point with x equal to the view width still counts as inside.
        return point.getX() < 0 || point.getX() > touchView.getWidth() ||
                point.getY() < 0 || point.getY() > touchView.getHeight();
    }

    /**
     * 提交行为轨迹
     */
    final void submitTrace() {
        // Touch is disabled before the submitting check, so a call made during a pending submit
        // also leaves input off.
        touchView.setTouchable(false);

        if (submitting) {
            return;
        }

        // 点太少，提示重试
        List<Point> pointList = touchView.getMotionList();
        if (pointList.size() < minPointCount) {
            Utils.showTip(captionPrefix, R.string.yoda_ninediagram_pease_moveslow);
            touchView.flashFirstPathRed();
            // Clearing and re-enabling both run after 1500 ms, so the red path stays visible until
            // then.
            handler.postDelayed(() -> touchView.clear(), 1500);
            handler.postDelayed(() -> touchView.setTouchable(true), 1500);
            return;
        }
        // 组建轨迹数据
        submitting = true;
        // Each row holds five floats: column 0 stays 0, then x, y, time and the p value of the
        // point; 12 points give a 12 by 5 array.
        float[][] pointArr = new float[pointList.size()][5];
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            pointArr[i][1] = point.getX();
            pointArr[i][2] = point.getY();
            pointArr[i][3] = point.getT();
            pointArr[i][4] = point.getP();
        }
        // 发出验证请求
        NineDiagramVerifyCaller.BehaviorBuilder builder = new NineDiagramVerifyCaller.BehaviorBuilder()
                .addCount(moveCount).addPoint(pointArr);
        int[] imageLocation = new int[2];
        // screenLocation receives the TouchView's position and imageLocation the dialog root's,
        // sent as client and dialog-client coordinates respectively.
        touchView.getLocationOnScreen(screenLocation);
        rootView.getLocationOnScreen(imageLocation);
        // Zone is the TouchView's size and dialog zone the root view's size; the timestamps are
        // the view set-up time and the first touch time.
        builder.addClient(screenLocation[0], screenLocation[1])
               .addDialogClient(imageLocation[0], imageLocation[1])
               .addZone((float) touchView.getWidth(), (float) touchView.getHeight())
               .addDialogZone(rootView.getWidth(), rootView.getHeight())
               .addTimestamp(startTime, firstTouchTime);

        // The payload is encrypted with the current requestCode before being handed to
        // verifyCaptcha.
        verifyCaptcha(TraceEncryption.encrypt(builder.build(), requestCode));
    }

    /**
     * 对图片进行切割
     */
    private void splitImage(Bitmap imageBitmap, int[] hint) {
        // The hint is laid out as [direction, strip count, destination slots...], with each slot
        // 1-based; for 3 rows of a 300 px image with slots {2,3,1}, the strip from y 0 goes to y
        // 100, the strip from y 100 to y 200, and the strip from y 200 to y 0.
        int direction = hint[0];
        int number = hint[1];
        int[] position = Arrays.copyOfRange(hint, 2, hint.length);
        int pic_width = imageBitmap.getWidth();
        int pic_height = imageBitmap.getHeight();

        // The output has the source's size and pixel config, and strips are copied into it so the
        // source stays unchanged.
        Bitmap resultBitmap = Bitmap.createBitmap(pic_width, imageBitmap.getHeight(), imageBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        // Any direction other than 1 or 2 leaves the output blank.
        switch (direction) {
            case 1:
                //>>hint[0] == 1 表示按行切割
                for (int i = 0; i < number; i++) {
                    // Integer division sets strip size; with height 301 and 3 strips each strip is
                    // 100 px, so the last pixel row is not copied.
                    Bitmap bitmap = Bitmap.createBitmap(imageBitmap, 0, i * pic_height / number, pic_width,
                            pic_height / number);
                    canvas.drawBitmap(bitmap, 0, (position[i] - 1) * pic_height / number, paint);
                    // Each strip is recycled once drawn, because its pixels are already in
                    // resultBitmap.
                    bitmap.recycle();
                }
                break;
            case 2:
                //>>hint[0] == 2 表示按列切割
                for (int i = 0; i < number; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(imageBitmap, i * pic_width / number, 0, pic_width / number,
                            pic_height);
                    canvas.drawBitmap(bitmap, (position[i] - 1) * pic_width / number, 0, paint);
                    bitmap.recycle();
                }
                break;
            default:
                break;
        }

        // Without a context, for example after detaching, the rebuilt image is not shown.
        if (getContext() != null) {
            touchView.setImageDrawable(new BitmapDrawable(getContext().getResources(), resultBitmap));
        }
    }

    @Override
    int getType() {
        // This type number is also sent with the image request in loadNineDiagram.
        return 103;
    }

    @Override
    String getPageCid() {
        return "c_o5uz5nfk";
    }

    /**
     * 用户完成验证时调用该方法显示验证成功的状态
     */

    public void showSuccessState() {
        // Guards calls made before initViews has looked up these views.
        if (titleView == null || successImageText == null) {
            return;
        }

        titleView.setVisibility(View.INVISIBLE);
        successImageText.setVisibility(View.VISIBLE);
    }

    /**
     * 解码Bitmap
     */
    private Bitmap decodeBitmap(String imgStr) {
        byte[] fromBase64 = Base64.decode(imgStr, Base64.DEFAULT);
        // decodeByteArray returns null if the decoded bytes are not a readable image.
        return BitmapFactory.decodeByteArray(fromBase64, 0, fromBase64.length);
    }

    /**
     * 处理验证过程中遇到的错误
     */
    private void handleError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // The trace is cleared after 1500 ms whatever the error branch.
        handler.postDelayed(() -> touchView.clear(), 1500);
        // A returned requestCode means another verification step takes over. After 300 ms the
        // verification of that code is started for the same listener.
        // The dialog is dismissed even if it was already invalid.
        if (error.requestCode != null) {
            new Handler(msg -> {
                if (!isStopped()) {
                    YodaConfirm.getInstance(getContext().getApplicationContext(), listener).startConfirm(error.requestCode);
                }
                dismissDialog();
                return false;
            }).sendEmptyMessageDelayed(0, 300);
        } else {
            // Fail codes end the flow: after 200 ms the dialog closes, the message is shown, and
            // each listener still alive gets onError with this fragment's requestCode rather than
            // the argument.
            if (Strategy.isFailCode(error.code)) {
                handler.postDelayed(() -> {
                    dismissDialog();
                    Utils.showToastMessage(getActivity(), error.message);
                    for (WeakReference<YodaResponseListener> listener : listeners) {
                        if (listeners.size() > 0 && listener.get() != null) {
                            listener.get().onError(this.requestCode, error);
                        }
                    }
                }, 200);

            } else if (error.requestCode != null) {
                new Handler(msg -> {
                    if (!isStopped()) {
                        YodaConfirm.getInstance(getContext().getApplicationContext(), listener).startConfirm(error.requestCode);
                    }
                    dismissDialog();
                    return false;
                }).sendEmptyMessageDelayed(0, 300);
            } else {
                //区分是否是网络相关状态码
                if (Strategy.isNetworkError(error)) {
                    Utils.showTip(touchView, R.string.yoda_error_net);
                }
                else {
                    touchView.flashFirstPathRed();
                    handler.postDelayed(() -> {
                        loadNineDiagram();
                    }, 1000);
                    Utils.showTip(touchView, error.message);
                }
                // 错误提示后允许再次提交
                handler.postDelayed(() -> submitting = false, 1000);

            }
        }
    }

    /**
     * 加载验证需要的切割图片
     */
    void loadNineDiagram() {

        // Requests the puzzle for type 103 with the current token and requestCode; the response is
        // parsed against this fragment's requestCode field, not the callback argument.
        NetworkHelper.getInstance().requestInfo("NineDiagramDialogFragment", getType(), token, requestCode, null, null,
                new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult ycYodaResponse) {
                        NineDiagramResult diagramResult = NineDiagramResult.parse(ycYodaResponse,
                                NineDiagramDialogFragment.this.requestCode);
                        if (diagramResult != null) {
                            imageList = diagramResult.items;
                            // messages[0] fills the caption before the tip image and messages[1]
                            // the caption after it.
                            captionPrefix.setText(diagramResult.messages[0]);
                            captionPostfix.setText(diagramResult.messages[1]);
                        }
                        // If parsing fails, imageList keeps any earlier list, so the tip image can
                        // be redrawn while the split is skipped.
                        if (imageList != null) {
                            String imageBig = (String) imageList.get(0);
                            String imageSmall = (String) imageList.get(1);
                            // Both images must be non-empty, otherwise the view keeps its previous
                            // contents.
                            if (!TextUtils.isEmpty(imageBig) && !TextUtils.isEmpty(imageSmall)) {
                                if (diagramResult != null) {
                                    splitImage(decodeBitmap(imageBig), diagramResult.hint);
                                }
                                tipImage.setImageBitmap(decodeBitmap(imageSmall));
                            }
                        }
                    }

                    @Override
                    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                        // Load failures take the same path as verification errors, so a failed
                        // load can also close the dialog or start a new verification step.
                        handleError(requestCode, error);
                    }
                });
    }
}
