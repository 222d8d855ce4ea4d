/*
 * Shows a full-screen dialog where a user refines a navigation problem report: choose a
 * sub-category, optionally pick a location, attach up to three pictures and type details, then
 * submit. onCreate takes the pending UGCReportInfo from the navigator's common data and clears it
 * there, and bindViews wires every view, list and listener in a fixed order. On commit,
 * collectReportData fills params and starts one upload per picture; each finished upload calls
 * submitReport, which posts the feedback request only once uploadedCount reaches picCount. Picture
 * picking is gated by permission requests, and dismiss undoes the registrations made in onCreate
 * and initPictureList.
 */
package com.meituan.sankuai.mtnavisdk.feedback.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.mtnavisdk.feedback.adapter.PicSelectAdapter;
import com.meituan.sankuai.mtnavisdk.feedback.adapter.ReportErrorAdapter;
import com.meituan.sankuai.mtnavisdk.feedback.network.RetrofitFeedbackService;
import com.meituan.sankuai.mtnavisdk.utils.FeedbackScreenshotManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.dto.FeedbackResultDTO;
import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ILocationSelectListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.UGCReportInfo;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.TaskDispatcher;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.IPermissionCallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.IPermissionGuardProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.IPermissionMainCallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PicassoProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.titans.widget.IMediaWidgetCallback;
import com.sankuai.titans.widget.MediaWidget;
import com.sankuai.titans.widget.PickerBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Content: "更多问题反馈"弹窗
 */
public class UGCMoreDetailsDialog extends BaseDialog implements ILocationSelectListener{
    /**
     * Simple class name used as the log tag and in the "mtnavi_" statistic prefix.
     */
    private static final String TAG = UGCMoreDetailsDialog.class.getSimpleName();

    /**
     * Full-size preview shown over the dialog when a picture is tapped; tapping the preview hides
     * and clears it.
     */
    ImageView previewImage;

    // UI组件
    ScrollView rootScroll;
    View rootLayout;
    TextView titleText;
    MultifunctionLinearLayout backButton;
    ImageView backIcon;
    TextView errorSelectTitle;
    RecyclerView errorRecycler;
    LinearLayout locationLayout;
    TextView pickLocationText;
    ConstraintLayout locationContainer;
    TextView locationText;
    MultifunctionLinearLayout locationButton;
    TextView locationHint;
    TextView addPictureText;
    RecyclerView pictureRecycler;
    TextView picHintText;
    TextView inputTitle;
    FrameLayout inputBackground;
    EditText errorDetailEdit;
    TextView errorDetailHint;
    MultifunctionLinearLayout cancelButton;
    TextView cancelTitle;
    MultifunctionLinearLayout commitButton;

    // 数据
    UGCReportInfo reportInfo;      // 对话框数据
    /**
     * Null when no sub-category is selected; collectReportData then falls back to the parent issue
     * name and type.
     */
    UGCCategoryDTO.SecondCategory selectedCategory;    // 用户最终选中的具体问题
    /**
     * Created in initPictureList; its list holds one null entry beside the picture objects, which
     * are byte[] values or String values from the media picker.
     */
    PicSelectAdapter pictureAdapter;    // 照片适配器
    /**
     * Filled from the navigator location only by the three-argument constructor;
     * openLocationSelector sends them as the selector's starting position.
     */
    double latitude;
    double longitude;

    /**
     * Rebuilt by each collectReportData call; submitReport adds "imgList" just before sending.
     */
    Map<String, String> params;     // 上传后台的数据
    /**
     * One slot per picture being uploaded; a successful upload writes at index uploadedCount,
     * while a failed one only advances uploadedCount, so that slot index is skipped and stays
     * null.
     */
    String[] imgUrls;
    /**
     * picCount is set in collectReportData; uploadedCount counts finished uploads, successful or
     * not, and submitReport waits until the two match.
     */
    int picCount;
    int uploadedCount;

    private Context context;
    /**
     * Chooses the URL scheme in openLocationSelector; only the values 10 and 396 are handled
     * there.
     */
    int appId;
    /**
     * Holds at most one listener; setListener ignores later calls until clearListener empties the
     * field.
     */
    UGCListener listener;
    /**
     * Kept so dismiss can unregister a screenshot listener that never received a screenshot.
     */
    FeedbackScreenshotManager.OnGetScreenshotListener screenshotListener;
    /**
     * Upper bound on attached pictures; openPicker turns it into the picker's max count.
     */
    public static final int MAX_PICTURE_COUNT = 3;
    static final String MAIN_APP_SCHEME = "mainapp";
    static final String MAP_APP_SCHEME = "mapapp";
    /**
     * permissionResults holds per-permission results for the current camera or album request and
     * is replaced on each click; permissionIndex and permissionDenied count and combine the
     * callbacks of the re-check pass in handlePermissionResult.
     */
    Map<String, Integer> permissionResults;
    int permissionIndex;
    boolean permissionDenied;

    /**
     * Collects request results for the permissions in the given set and acts once every one has
     * answered. Example for the camera: the set is {Camera, Storage.read}; Camera answers 1, the
     * map holds one entry, fewer than two, so it returns; Storage.read answers 1, both entries are
     * present and none is <= 0, so openPicker("camera") runs. Any result <= 0 instead sends those
     * permissions through an asynchronous re-check.
     */
    private void handlePermissionResult(String permission, int grantResult, String picSelect, Set<String> permissions) {
        // Callbacks for permissions outside this request's set are ignored, so they cannot
        // complete it.
        if (!permissions.contains(permission)) {
            return;
        }
        permissionResults.put(permission, grantResult);
        if (permissionResults.size() < permissions.size()) {
            return;
        }
        String[] pendingPermissions = new String[permissions.size()];
        int pendingCount = 0;
        boolean allGranted = true;
        for (String key : permissionResults.keySet()) {
            // A stored result of zero or below counts as not granted and goes into the re-check
            // list.
            if (permissionResults.containsKey(key) && permissionResults.get(key) != null && permissionResults.get(key) <= 0) {
                pendingPermissions[pendingCount] = key;
                pendingCount++;
                allGranted = false;
            }
        }
        if (allGranted) {
            openPicker(picSelect);
            return;
        }
        // Counters shared by all re-check callbacks; resetting them here makes the last callback
        // of this pass, not the first, decide.
        permissionIndex = 0;
        permissionDenied = false;
        for (int pendingIndex = 0; pendingIndex < pendingCount; pendingIndex++) {
            // Local copy of pendingCount so the anonymous callback can capture it.
            int totalCount = pendingCount;
            checkPermissionWithCallback(pendingPermissions[pendingIndex], new IPermissionMainCallbackProxy() {
                @Override
                public void onResult(String s, int i) {
                    permissionIndex += 1;
                    // A single -4 result from any callback marks the whole pass; the value is
                    // compared as given.
                    permissionDenied = permissionDenied || i == -4;
                    // Only the callback that completes the pass goes on.
                    if (permissionIndex < totalCount) {
                        return;
                    }
                    // The permission dialog's name text depends on which picker was requested; a
                    // null or other picSelect leaves it unset.
                    if (permissionDenied) {
                        PermissionDialog ph = new PermissionDialog(context,
                                ResourceProxy.Styles.MapLibDialog, UGCMoreDetailsDialog.this.lifeCycleProxy);
                        if (picSelect != null && picSelect.equals("camera")) {
                            ph.setPermissionName("相机、读取照片");
                        } else if (picSelect != null && picSelect.equals("album")) {
                            ph.setPermissionName("读取照片");
                        }
                        ph.show();
                    }
                }
            });
        }
    }

    /**
     * Requests a permission through the privacy permission guard with the picture-select token;
     * context must be an Activity for the cast.
     */
    private void requestPermission(String permission, IPermissionMainCallbackProxy iPermissionCallbackProxy) {
        IPermissionGuardProxy iPermissionGuardProxy = new IPermissionGuardProxy(Privacy.createPermissionGuard());
        iPermissionGuardProxy.requestPermission((Activity) context, permission, TokenHolder.NAVI_PICTURE_SELECT_TOKEN, iPermissionCallbackProxy);
    }

    /**
     * Decodes one picture on a dispatched task and uploads it; the upload listener then reports
     * back so submitReport can count the finished upload.
     */
    private void uploadScreenshot(Object pictureObj) {
        FeedbackScreenshotManager.OnUploadFinishListener listener = new FeedbackScreenshotManager.OnUploadFinishListener() {
            @Override
            public void onSuccess(String url) {
                // uploadedCount is both the slot index and the counter, so URLs fill slots in
                // completion order.
                imgUrls[uploadedCount] = url;
                uploadedCount++;
                submitReport();
            }

            @Override
            public void onFailure() {
                // A failure still counts as finished; without this increment submitReport would
                // never reach picCount.
                ++uploadedCount;
                submitReport();
            }
        };
        TaskDispatcher.createTask().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // byte[] entries come from screenshots or reportInfo.uploadedPicture, String
                    // entries from the media picker; any other type leaves bitmap null.
                    if (pictureObj instanceof byte[]) {
                        bitmap = PicassoProxy.loadBitmap((byte[]) pictureObj);
                    }
                    else if (pictureObj instanceof String) {
                        bitmap = PicassoProxy.loadBitmap((String) pictureObj);
                    }
                } catch (IOException e) {
                    // A decode failure is only logged; the null bitmap is still handed to
                    // uploadBitmap.
                    NaviLog.errorWithTag("PicassoProxy:", e.toString());
                }
                FeedbackScreenshotManager.uploadBitmap(context, bitmap, listener);
            }
        });
    }

    private void addPicture(Object picture) {
        pictureAdapter.addPicture(picture);
    }

    /**
     * Adds each item in order; callers notify the adapter afterwards.
     */
    private <T> void addPictures(List<T> pictures) {
        for (T pic: pictures) {
            addPicture(pic);
        }
    }

    /**
     * Called once per finished upload, and once directly when there are no pictures; the guard
     * lets only the call that completes the last upload send the request. Example: with picCount
     * 2, the first finished upload sees 1 < 2 and returns; the second brings uploadedCount to 2
     * and the request goes out.
     */
    private void submitReport() {
        if (uploadedCount < picCount) {
            return;
        }

        // Image metrics are reported only when pictures were attached; a single non-empty URL
        // counts as success.
        if (picCount > 0) {
            boolean uploadSuccess = false;
            if (imgUrls != null) {
                for(String url: imgUrls) {
                    if (url != null && !url.isEmpty()) {
                        uploadSuccess = true;
                        break;
                    }
                }
            }

            Map<String, String> imgLabels = new HashMap<>();
            if (uploadSuccess) {
                imgLabels.put("status", "1");
                NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", 1.0f, imgLabels, "");
                Statistic.ofString("UGC More upload img: ", "success").logWithLevel("mtnavi_" + TAG, 1);
            } else {
                imgLabels.put("status", "0");
                NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", 0.0f, imgLabels, "");
                Statistic.ofString("UGC More upload img: ", "fail").logWithLevel("mtnavi_" + TAG, 1);
            }
        }

        // Serialized on every send, including an empty array when picCount is 0.
        params.put("imgList", GsonUtil.toJson(imgUrls));

        // The request is enqueued asynchronously, so it can complete after the dialog is
        // dismissed; its outcome only feeds metrics and logs.
        Call<FeedbackResultDTO> responseCall = RetrofitFeedbackService.getInstance().createFeedbackApi().naviFeedBack(params);
        if (responseCall != null) {
            RetrofitProxy.enqueue(responseCall, new CallbackProxy<FeedbackResultDTO>() {
                @Override
                public void onResponse(Call<FeedbackResultDTO> call, Response<FeedbackResultDTO> response) {
                    Map<String, String> labels = new HashMap<>();
                    // The three failure tags tell apart a null response (0), a null body (1) and a
                    // status other than 200 (2).
                    if (response == null) {
                        labels.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0f, labels, "");
                        Statistic.ofString("UGC More upload: ", "fail with 0").logWithLevel("mtnavi_" + TAG, 1);
                        return;
                    }

                    FeedbackResultDTO resultDTO = response.body();
                    if (resultDTO == null) {
                        labels.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0f, labels, "");
                        Statistic.ofString("UGC More upload: ", "fail with 1").logWithLevel("mtnavi_" + TAG, 1);
                        return;
                    }

                    if (resultDTO.status == 200) {
                        labels.put("status", "1");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 1.0f, labels, "");
                        Statistic.ofString("UGC More upload: ", "success").logWithLevel("mtnavi_" + TAG, 1);
                    } else {
                        labels.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0f, labels, "");
                        Statistic.ofString("UGC More upload: ", "fail with 2").logWithLevel("mtnavi_" + TAG, 1);
                    }
                }

                // Transport failures are reported with the same status "0" label as the other
                // failures.
                @Override
                public void onFailure(Call<FeedbackResultDTO> call, Throwable t) {
                    Map<String, String> labels = new HashMap<>();
                    labels.put("status", "0");
                    NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0f, labels, "");
                    Statistic.ofString("UGC More upload: ", "failure").logWithLevel("mtnavi_" + TAG, 1);
                }
            });
        }
    }

    /**
     * Must run before submitReport: it resolves the issue, builds params and resets the upload
     * counters that submitReport and the upload callbacks read.
     */
    private void collectReportData() {
        InfoProvider commonService = Navigator.getInstance().getInfoProvider();

        // The parent issue is the default; a selected sub-category overrides both name and type.
        reportInfo.issueName = reportInfo.parentIssueName;
        reportInfo.issueType = reportInfo.parentIssueType;
        if (this.selectedCategory != null) {
            reportInfo.issueName = selectedCategory.name;
            reportInfo.issueType = selectedCategory.issueType;
        }
        // Stored trimmed; the 300-character counter in bindListeners only recolors and does not
        // cut the text.
        reportInfo.issueDetailsModel.detail = errorDetailEdit.getText().toString().trim();

        params = new HashMap<>();
        params.put("travelType", reportInfo.travelType);
        params.put("issueType", reportInfo.issueType);
        params.put("errorType", reportInfo.issueName);
        params.put("issueDetails", GsonUtil.toJson(reportInfo.issueDetailsModel));
        params.put("naviInfo", GsonUtil.toJson(reportInfo.naviInfoModel));
        params.put("userInfo", GsonUtil.toJson(reportInfo.userInfoModel));
        params.put("appInfo", GsonUtil.toJson(reportInfo.appInfoModel));
        params.put("startInfo", GsonUtil.toJson(reportInfo.startLocationInfoModel));
        params.put("endInfo", GsonUtil.toJson(reportInfo.endLocationInfoModel));
        params.put("key", "YOUR_FEEDBACK_KEY");
        // App id and version are read from the navigator's info provider at commit time.
        params.put("appid", String.valueOf(commonService.getAppId()));
        params.put("versionName", commonService.getAppVersion());

        LinkedList<Object> pictures = pictureAdapter.getPictures();
        // LinkedList.remove(Object) drops only the first null entry, so with one null in the list
        // picCount counts the real pictures.
        pictures.remove(null);
        picCount = pictures.size();
        uploadedCount = 0;
        // Fresh array sized to picCount; with zero pictures no upload callback would fire, so
        // submitReport is called directly.
        imgUrls = new String[picCount];
        if (picCount > 0) {
            for (Object picture: pictures) {
                uploadScreenshot(picture);
            }
        } else {
            submitReport();
        }
    }

    /**
     * Asynchronous permission check that initPictureList uses to decide whether to preload a
     * picture.
     */
    private void checkPermission(String permission, IPermissionCallbackProxy iPermissionCallbackProxy) {
        IPermissionGuardProxy iPermissionGuardProxy = new IPermissionGuardProxy(Privacy.createPermissionGuard());
        iPermissionGuardProxy.checkPermissionAsync(context, permission, TokenHolder.NAVI_PICTURE_SELECT_TOKEN, iPermissionCallbackProxy);
    }

    /**
     * Same check as checkPermission, but with the main-callback type that the re-check pass in
     * handlePermissionResult passes in.
     */
    private void checkPermissionWithCallback(String permission, IPermissionMainCallbackProxy iPermissionCallbackProxy) {
        IPermissionGuardProxy iPermissionGuardProxy = new IPermissionGuardProxy(Privacy.createPermissionGuard());
        iPermissionGuardProxy.checkPermissionAsync(context, permission, TokenHolder.NAVI_PICTURE_SELECT_TOKEN, iPermissionCallbackProxy);
    }

    /**
     * Shows the parent issue as the title and its sub-categories as a two-column staggered grid.
     */
    private void initErrorList() {
        titleText.setText(reportInfo.parentIssueName);

        List<UGCCategoryDTO.SecondCategory> categories = reportInfo.issueDetails;
        // Pre-selects the first category flagged selected; the category list must be non-null.
        for (UGCCategoryDTO.SecondCategory category: categories) {
            if (category.selected) {
               selectedCategory = category;
               break;
            }
        }

        errorRecycler.setVisibility(View.VISIBLE);
        errorRecycler.setHasFixedSize(true);
        errorRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ReportErrorAdapter adapter = new ReportErrorAdapter(context, categories);
        adapter.setOnItemClickListener(new ReportErrorAdapter.OnItemClickListener<UGCCategoryDTO.SecondCategory>() {
            @Override
            public void onItemClick(UGCCategoryDTO.SecondCategory item, int position) {
                // Read before clearing, so tapping the selected item deselects it and tapping
                // another switches the selection; at most one item stays selected.
                boolean selected = item.selected;
                for (UGCCategoryDTO.SecondCategory category: categories) {
                    if (category != null) {
                        category.selected = false;
                    }
                }
                item.selected = !selected;
                // A null selection makes collectReportData fall back to the parent issue.
                selectedCategory = item.selected ? item : null;

                adapter.notifyDataSetChanged();
            }
        });
        RecyclerViewProxy.setAdapter(errorRecycler, adapter);
    }

    /**
     * Sets up the horizontal picture strip and, if storage reading is granted, attaches either
     * reportInfo.uploadedPicture or the next screenshot delivered by FeedbackScreenshotManager.
     */
    private void initPictureList() {
        pictureRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pictureRecycler.setLayoutManager(layoutManager);
        LinkedList<Object> pictures = new LinkedList<>();
        // The strip starts with one null entry, which openPicker and collectReportData treat as a
        // non-picture.
        pictures.add(null);
        pictureAdapter = new PicSelectAdapter(context, pictures);

        checkPermission("Storage.read", new IPermissionCallbackProxy() {
            @Override
            public void onResult(String s, int i) {
                if (!s.equals("Storage.read")) {
                    return;
                }

                // A result of zero or below leaves the strip without a preloaded picture.
                if (i <= 0) {
                    return;
                }

                if (reportInfo.uploadedPicture != null && reportInfo.uploadedPicture.length > 0) {
                    if (pictureAdapter != null) {
                        addPicture(reportInfo.uploadedPicture);
                        pictureAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Assigned to the field inside the call so dismiss can unregister it if no
                    // screenshot arrives.
                    FeedbackScreenshotManager.getInstance().addListener(screenshotListener = new FeedbackScreenshotManager.OnGetScreenshotListener() {
                        @Override
                        public void onScreenshotReceived(final byte[] screenshot) {
                            // A null screenshot leaves the listener registered for the next one.
                            if (screenshot == null) {
                                return;
                            }

                            // Adapter changes are posted to the UI thread.
                            TaskDispatcher.createTask().postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pictureAdapter != null) {
                                        addPicture(screenshot);
                                        pictureAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            // Unregisters after the first non-null screenshot, so only one is
                            // added.
                            FeedbackScreenshotManager.getInstance().removeListener(this);
                        }
                    });
                }
            }
        });
        pictureAdapter.setPictureClickListener(new PicSelectAdapter.PictureClickListener() {
            @Override
            public void onAddClick() {
                MediaDialog mediaDialog = new MediaDialog(context,
                        ResourceProxy.Styles.MapLibDialog, UGCMoreDetailsDialog.this.lifeCycleProxy);
                mediaDialog.setListener(new MediaDialog.MediaDialogListener() {
                    @Override
                    public void onCameraClick() {
                        // The camera path needs both permissions; both requests share one fresh
                        // result map and one set, and handlePermissionResult waits for both
                        // answers.
                        permissionResults = new HashMap<>();
                        final Set<String> permissions = new HashSet<>(Arrays.asList("Camera", "Storage.read"));
                        requestPermission("Camera", new IPermissionMainCallbackProxy() {
                            @Override
                            public void onResult(String permission, int grantResult) {
                                handlePermissionResult(permission, grantResult, "camera", permissions);
                            }
                        });
                        requestPermission("Storage.read", new IPermissionMainCallbackProxy() {
                            @Override
                            public void onResult(String permission, int grantResult) {
                                handlePermissionResult(permission, grantResult, "camera", permissions);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // The album path needs only storage read access, so a single answer
                        // completes it.
                        permissionResults = new HashMap<>();
                        final Set<String> permissions = new HashSet<>();
                        permissions.add("Storage.read");
                        requestPermission("Storage.read", new IPermissionMainCallbackProxy() {
                            @Override
                            public void onResult(String permission, int grantResult) {
                                handlePermissionResult(permission, grantResult, "album", permissions);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                mediaDialog.show();
            }

            @Override
            public void onPictureClick(LinkedList<Object> pictures, int position) {
                // Previews the tapped entry; only byte[] and String entries are loaded into the
                // image.
                MNStyleManager.setBackgroundDrawableRes(previewImage, ResourceProxy.DrawableXml.mtnv_feedback_more_details_bg);
                if (pictures.get(position) instanceof byte[]) {
                    PicassoProxy.loadCenterCrop(context, (byte[]) pictures.get(position), previewImage);
                } else if (pictures.get(position) instanceof String) {
                    PicassoProxy.loadCenterCrop(context, (String) pictures.get(position), previewImage);
                }
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding also clears background and bitmap so the next preview starts
                        // empty.
                        previewImage.setVisibility(View.GONE);
                        pictureAdapter.notifyDataSetChanged();
                        previewImage.setBackground(null);
                        previewImage.setImageBitmap(null);
                    }
                });
            }

            @Override
            public void onPictureDelete(int position) {

            }
        });
        RecyclerViewProxy.setAdapter(pictureRecycler, pictureAdapter);
    }

    /**
     * Wires back, cancel, location, text counter and commit; bindViews calls it right after
     * binding, so every view it touches is already bound.
     */
    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSelector();
            }
        });

        errorDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows for example "120/300"; from 300 characters on, the counter switches to the
                // error color.
                int length = s.length();
                errorDetailHint.setText(length + "/300");
                if (length < 300) {
                    MNStyleManager.setTextColorRes(errorDetailHint, ResourceProxy.ColorId.mtnv_ugc_more_details_input_num);
                } else {
                    MNStyleManager.setTextColorRes(errorDetailHint, ResourceProxy.ColorId.mtnv_ugc_more_details_input_num_error);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Captured so the anonymous listener can pass the dialog itself to onConfirmed.
        final UGCMoreDetailsDialog self = this;
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data is collected and uploads started before the listener is told, so the
                // dismiss that follows does not stop them.
                collectReportData();
                if (listener == null) {
                    dismiss();
                    return;
                }

                listener.onConfirmed(self);
                // With shouldKeepOpen true the dialog still closes, only 500 ms later, on a
                // Handler bound to the clicking thread's looper.
                if (listener.shouldKeepOpen()) {
                    new Handler().postDelayed(this::dismissDialog, 500);
                } else {
                    dismiss();
                }
            }

            private void dismissDialog() {
                dismiss();
            }
        });
    }

    /**
     * The location row's visibility follows a cloud business-config flag.
     */
    private void updateAddressVisibility() {
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_ugc_address_select_enabled) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Views must be bound before the init calls; setDayNightMode comes last because it styles
     * every bound view.
     */
    private void bindViews() {
        previewImage = findViewById(ResourceProxy.ViewId.mtnv_iv_preview);
        rootScroll = findViewById(ResourceProxy.ViewId.mtnv_sv_ugc_more_details_root);
        rootLayout = findViewById(ResourceProxy.ViewId.mtnv_ll_ugc_more_details_root);
        titleText = findViewById(ResourceProxy.ViewId.mtnv_tv_more_details_title);
        backButton = findViewById(ResourceProxy.ViewId.mtnv_btn_dialog_return);
        backIcon = findViewById(ResourceProxy.ViewId.mtnv_img_dialog_return_icon);
        errorSelectTitle = findViewById(ResourceProxy.ViewId.mtnv_tv_specific_error_select_title);
        errorRecycler = findViewById(ResourceProxy.ViewId.mtnv_rv_specific_error_select);
        locationLayout = findViewById(ResourceProxy.ViewId.mtnv_ll_ugc_location);
        pickLocationText = findViewById(ResourceProxy.ViewId.mtnv_tv_pick_location);
        locationContainer = findViewById(ResourceProxy.ViewId.mtnv_cl_ugc_location);
        locationText = findViewById(ResourceProxy.ViewId.mtnv_tv_location);
        locationButton = findViewById(ResourceProxy.ViewId.mtnv_btn_location);
        locationHint = findViewById(ResourceProxy.ViewId.mtnv_tv_location_hint);
        addPictureText = findViewById(ResourceProxy.ViewId.mtnv_tv_ugc_add_picture);
        pictureRecycler = findViewById(ResourceProxy.ViewId.mtnv_rv_ugc_select_picture);
        picHintText = findViewById(ResourceProxy.ViewId.mtnv_tv_pic_hint);
        inputTitle = findViewById(ResourceProxy.ViewId.mtnv_ugc_more_details_input_title);
        inputBackground = findViewById(ResourceProxy.ViewId.mtnv_ugc_more_details_input_bg);
        errorDetailEdit = findViewById(ResourceProxy.ViewId.mtnv_et_error_detail);
        errorDetailHint = findViewById(ResourceProxy.ViewId.mtnv_tv_error_detail_hint);
        cancelButton = findViewById(ResourceProxy.ViewId.mtnv_btn_more_ugc_cancel);
        cancelTitle = findViewById(ResourceProxy.ViewId.mtnv_tv_more_ugc_cancel_title);
        commitButton = findViewById(ResourceProxy.ViewId.mtnv_btn_ugc_commit);

        bindListeners();
        initErrorList();
        updateAddressVisibility();
        initPictureList();
        setDayNightMode(MNStyleManager.isNightMode());
    }

    /**
     * Opens a point-selector page inside this app at the current coordinates; appId picks the
     * scheme, and any other appId returns without opening anything.
     */
    private void openLocationSelector() {
        String scheme;
        String mapSource = "mtnavi";

        switch(appId) {
            case 10:
                scheme = MAIN_APP_SCHEME;
                break;
            case 396:
                scheme = MAP_APP_SCHEME;
                break;
            default:
                return;
        }

        // Coordinates are the values set in the constructor; coordtype 0 and zoomlevel 16 are
        // fixed.
        String url = scheme + "://www.mainapp.example/mapchannel/mappoint/selector?" +
                "mapsource=" + mapSource +
                "&latitude=" + latitude +
                "&longitude=" + longitude +
                "&coordtype=" + 0 +
                "&zoomlevel=" + 16;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Activity activity = (Activity) context;
        // setPackage limits resolution to this app's package; the activity starts only when
        // something resolves the intent, with request code 20001.
        intent.setPackage(context.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 20001);
        }
    }

    /**
     * Opens the media picker for the remaining slots. Example: pictures [null] gives 3 - 1 = 2,
     * plus 1 for the trailing null, so 3; [a, null] gives 2; [a, b, c] gives 0.
     */
    private void openPicker(String picSelect) {
        LinkedList<Object> pictures = pictureAdapter.getPictures();
        int maxAddCount = MAX_PICTURE_COUNT - pictures.size();
        // A trailing null entry does not occupy a picture slot, so its count is given back.
        if (pictures.getLast() == null) {
            maxAddCount++;
        }
        PickerBuilder pickerBuilder = new PickerBuilder();
        // Images only, at most 50 * 1024 * 1024 = 52,428,800 bytes per file, request code 20000;
        // the hint text shows the same count as maxCount.
        pickerBuilder.mediaType("image")
                .maxCount(maxAddCount)
                .maxCountHint("最多允许选择" + maxAddCount + "张照片")
                .maxFileSize(50 * 1024 * 1024L)
                .source(picSelect)
                .requestCode(20000)
                .accessToken(TokenHolder.NAVI_PICTURE_SELECT_TOKEN)
                .finishCallback(new IMediaWidgetCallback() {
                    @Override
                    public void onResult(ArrayList<String> result, int code) {
                        // A null or empty result leaves the strip unchanged.
                        if (result == null || result.isEmpty()) {
                            return;
                        }

                        addPictures(result);
                        pictureAdapter.notifyDataSetChanged();
                    }
                });
        MediaWidget.getInstance().openMediaPicker((Activity)context, pickerBuilder);
    }

    public void clearListener() {
        if (listener == null) {
            return;
        }

        listener = null;
    }

    /**
     * The first listener set is kept; further calls are ignored until clearListener resets the
     * field.
     */
    public void setListener(UGCListener ugcListener) {
        if (listener != null) {
            return;
        }

        listener = ugcListener;
    }

    public UGCMoreDetailsDialog(Context context, @NonNull final ILifeCycleProxy lifeCycleProxy) {
        super(context, lifeCycleProxy);
        this.context = context;
    }

    /**
     * Only this constructor sets the coordinates and appId. With the two-argument
     * constructor they keep 0.0 and 0. Navigator.getLocation() must be non-null here.
     */
    public UGCMoreDetailsDialog(Context context, int themeResId, @NonNull final ILifeCycleProxy lifeCycleProxy) {
        super(context, themeResId, lifeCycleProxy);
        // Logs the context's class name; openLocationSelector, requestPermission and openPicker
        // later cast this context to Activity.
        NaviLog.errorWithTag("UGCMoreDetail", "Context name:" + context.getClass().getSimpleName());

        NaviLocation location = Navigator.getInstance().getLocation();
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.appId = Navigator.getInstance().getInfoProvider().getAppId();
        this.context = context;
    }


    /**
     * Applies day or night styles to every bound view and dereferences them, so it must run after
     * bindViews.
     */
    @Override
    public void setDayNightMode(boolean isNightMode){
        MNStyleManager.setBackgroundDrawableRes(rootScroll, ResourceProxy.DrawableXml.mtnv_feedback_more_details_bg);
        MNStyleManager.setBackgroundDrawableRes(rootLayout, ResourceProxy.DrawableXml.mtnv_feedback_more_details_bg);
        MNStyleManager.setTextColorRes(titleText, ResourceProxy.ColorId.mtnv_ugc_main_text);
        backButton.setDayAndNightModel(isNightMode);
        backIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_dialog_return"));
        MNStyleManager.setTextColorRes(errorSelectTitle, ResourceProxy.ColorId.mtnv_ugc_main_text);
        MNStyleManager.setTextColorRes(pickLocationText, ResourceProxy.ColorId.mtnv_ugc_main_text);
        MNStyleManager.setBackgroundDrawableRes(locationContainer, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_grey_13);
        MNStyleManager.setTextColorRes(locationText, ResourceProxy.ColorId.mtnv_ugc_location_text);
        locationButton.setDayAndNightModel(isNightMode);
        MNStyleManager.setTextColorRes(locationHint, ResourceProxy.ColorId.mtnv_ugc_location_text);
        MNStyleManager.setTextColorRes(addPictureText, ResourceProxy.ColorId.mtnv_ugc_main_text);
        MNStyleManager.setTextColorRes(picHintText, ResourceProxy.ColorId.mtnv_ugc_main_text);
        MNStyleManager.setTextColorRes(inputTitle, ResourceProxy.ColorId.mtnv_ugc_more_details_input_title_text);
        MNStyleManager.setBackgroundDrawableRes(inputBackground, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_grey_13);
        MNStyleManager.setTextColorRes(errorDetailEdit, ResourceProxy.ColorId.mtnv_ugc_main_text);
        errorDetailEdit.setHintTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_ugc_more_details_input_hint));
        // At night the edit text gets a transparent background so inputBackground shows through;
        // by day it gets the rounded grey drawable.
        errorDetailEdit.setBackgroundResource(isNightMode ? ResourceProxy.ColorId.mtnv_transparent : ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_grey_13);
        MNStyleManager.setTextColorRes(errorDetailHint, ResourceProxy.ColorId.mtnv_ugc_more_details_input_num);
        cancelButton.setDayAndNightModel(isNightMode);
        commitButton.setDayAndNightModel(isNightMode);
        MNStyleManager.setTextColorRes(cancelTitle, ResourceProxy.ColorId.mtnv_ugc_main_text);
    }

    /**
     * Reverses the registrations made in onCreate and initPictureList, then notifies the listener
     * before the base dialog closes.
     */
    @Override
    public void dismiss() {
        ((NavigatorInternal)Navigator.getInstance()).clearLocationSelectListener();
        if (screenshotListener != null) {
            FeedbackScreenshotManager.getInstance().removeListener(screenshotListener);
            screenshotListener = null;
        }
        if (listener != null) {
            listener.onDismissed();
        }
        super.dismiss();
    }

    /**
     * Consumes the pending report: after it is read, the navigator's copy is set to null, so later
     * readers of the common data get null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statistic.ofString("UGCMoreDetail", "Start init dialog").logWithLevel("mtnavi_" + this.getClass().getSimpleName(), 2);
        reportInfo = Navigator.getInstance().getCommonData().getUgcReportInfo();
        Navigator.getInstance().getCommonDataEditor().setUgcReportInfo(null);
        ((NavigatorInternal)Navigator.getInstance()).setLocationSelectListener(this);

        // Full width and height, bottom gravity, no decor padding and no window animation; the
        // light status-bar flag is set only on API 23 and above.
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            layoutParams = window.getAttributes();
            layoutParams.windowAnimations = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // The content view must be set before bindViews looks up the views.
        setContentView(ResourceProxy.LayoutId.mtnv_dialog_report_more_details);
        bindViews();

        Statistic.ofString("UGCMoreDetail", "Finish init dialog").logWithLevel("mtnavi_" + this.getClass().getSimpleName(), 2);
    }

    /**
     * Called as the registered location-select listener; ignored while reportInfo is still null.
     */
    @Override
    public void onLocationSelectResult(String address, double latitude, double longitude) {
        if (reportInfo == null) {
            return;
        }

        LoganProxy.w("Shadow-MtNavi-" + TAG + " OnLocationSelectResult: address:" + address + " lat:" + latitude + " lng:" + longitude, 3);

        // Stored as "longitude,latitude"; a zero in either coordinate keeps the previous value.
        if (latitude != 0 && longitude != 0) {
            reportInfo.issueDetailsModel.selectLatlng = longitude + "," + latitude;
        }

        // An empty address keeps the current location text.
        if (!address.isEmpty()) {
            locationText.setText(address);
        }
    }

    /**
     * Any Throwable from showing the window is logged instead of propagating.
     */
    @Override
    public void show() {
        try {
            super.show();
            NaviLog.errorWithTag("UGCMoreDetail", "More details show()");
        } catch (Throwable e) {
            Statistic.ofString("UGCMoreDetail", "exception: " + e.getMessage()).logWithLevel("mtnavi_" + this.getClass().getSimpleName(), 2);
        }
    }

    /**
     * Callbacks for the commit and dismiss paths: onConfirmed after data collection,
     * shouldKeepOpen to choose a delayed or immediate close, onDismissed from dismiss.
     */
    public abstract static class UGCListener {
        protected OnResponseListener responseListener;
        abstract public void onConfirmed(Dialog dialog);
        abstract public boolean shouldKeepOpen();
        abstract public void onDismissed();

        public UGCListener() {

        }

        /**
         * Stores the given response listener in the protected field for subclasses.
         */
        public UGCListener(OnResponseListener _listener) {
            responseListener = _listener;
        }
    }

}
