/*
 * Builds a long panel of navigation debug switches, buttons and text fields, either as this
 * near-full-screen dialog or, through the public static add*ConfigDebug methods, inside a
 * container owned by another view helper. In the dialog path, onCreate sets the layout and window
 * size, initializes navigation when it has no app context yet, wires the close view and then runs
 * buildSections, whose call order is the on-screen order of the sections. Each build method opens
 * a titled container through itemViewHelper, keeps it in currentLayout and adds its widgets there;
 * buildServiceUrlSection instead writes into whatever container the previous builder left. Widgets
 * read their initial state from, and write changes back to, SettingStorage keys, static fields,
 * the Navigator debugger's numbered flags and string tags, or the in-memory cloud business config.
 * The static crash, TTS, upload and dispatch groups need no dialog and draw straight into the
 * helper they are given.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.networklog.Logan;
import com.dianping.sdk.pike.PikeGlobal;
import com.google.android.flexbox.FlexboxLayout;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.NaviDebugManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.adapter.UnityDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.constant.NaviConstants;
import com.meituan.sankuai.navisdk.constant.TestConstants;
import com.meituan.sankuai.navisdk.dynamic.DynamicUtil;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.ActivityManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.VersionInfoPlayBack;
import com.meituan.sankuai.navisdk.routeplan.dataservice.NvNetworkServiceSingleton;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SnackbarProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SnareProxy;
import com.meituan.sankuai.navisdk.shadow.util.ExceptionMonitor;
import com.meituan.sankuai.navisdk.shadow.util.NaviDebugViewHelper;
import com.meituan.sankuai.navisdk.tools.MtNaviDowngradeManager;
import com.meituan.sankuai.navisdk.tts.FuseTtsManager;
import com.meituan.sankuai.navisdk.tts.ITtsManager;
import com.meituan.sankuai.navisdk.tts.OldTtsManager;
import com.meituan.sankuai.navisdk.tts.OnlineTtsManager;
import com.meituan.sankuai.navisdk.tts.TtsManager;
import com.meituan.sankuai.navisdk.uploadloc.CrossroadUploadManager;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk_ui.BuildConfig;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.TestNavFloatUIBinder;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestConfigDialog extends Dialog {
    private static final String TAG = "TestConfigDialog";

    /**
     * One shared static instance, so the register and remove buttons in addInitLifeTestButton hand
     * SnareProxy the very same object and removal can match what was registered. On a crash it
     * only writes the three callback arguments into the log at level 3; it does not rethrow, store
     * or alter anything, so registering it does not change how the crash itself is handled.
     */
    public static final SnareProxy.CrashCallback crashCallback = new SnareProxy.CrashCallback() {
        @Override
        public void onCrash(String s, boolean b, boolean b1) {
            LoganProxy.w("Shadow-MtNavi-TestConfigDialog onCrash() called with: log = [" + s + "], isStoreSuccess = [" + b + "], isJavaCrash = [" + b1 + "]", 3);
        }
    };
    /**
     * Created empty on the first change of the bind-point checkbox and passed to
     * setLocationProviders together with locationEnabled on every change after that; nothing in
     * this class adds entries to it, so the list handed over is the empty one created here.
     */
    private ArrayList<ILocationManager.LocationProviderType> locationProviderTypes = null;
    /**
     * Assigned from the checkbox state right before each setLocationProviders call in the
     * bind-point listener, so its initial false is never passed on by itself.
     */
    private boolean locationEnabled = false;
    /**
     * Status line of the TBT section, created by buildTbtSection; the SO download callbacks and
     * clearLocalSo write into it later, and the callbacks test it for null before writing.
     */
    private TextView downloadStatus = null;
    /**
     * The Context given to the constructor, kept apart from getContext(), which Dialog wraps with
     * its theme; it is used for starting the overlay-permission screen, the SO download and check,
     * the location-log upload, package info and the dynamic directory.
     */
    private Context context;
    /**
     * Must exist before any builder runs, because buildServiceUrlSection calls it; onCreate
     * creates it for the dialog and on() creates it for external panels.
     */
    private ServiceUrlHelper serviceUrlHelper;

    //region 样式输入框
    private EditText bgDayStyleInput;           // 背景日间样式
    private EditText bgNightStyleInput;         // 背景夜间样式
    private EditText carDayStyleInput;          // 驾车日间样式
    private EditText carNightStyleInput;        // 驾车夜间样式
    private EditText rideDayStyleInput;         // 骑行日间样式
    private EditText rideNightStyleInput;       // 骑行夜间样式
    //endregion

    private RadioGroup styleRadioGroup;
    /**
     * Filled by findStyleRadios from the radio group's first and second child and used at the end
     * of buildVectorStyleSection to re-check the stored choice.
     */
    private RadioButton defaultStyleRadio;
    private RadioButton customStyleRadio;
    /**
     * The six labels are kept so updateStyleInputVisibility can show or hide them together with
     * their matching input fields.
     */
    private TextView bgDayLabel;
    private TextView bgNightLabel;
    private TextView carDayLabel;
    private TextView carNightLabel;
    private TextView rideDayLabel;
    private TextView rideNightLabel;
    /**
     * The view builder every section writes through; buildSections sets it for the dialog and on()
     * sets it for external panels, and it is null until then, so no builder may run earlier.
     */
    private com.sankuai.andyutil.viewutil.java.AndyItemViewHelper itemViewHelper;
    /**
     * Container of the section being built. Each builder replaces it with a new container from
     * addBtnContainer before adding widgets, and buildServiceUrlSection relies on it still holding
     * the container left by the builder before it.
     */
    private FlexboxLayout currentLayout;

    public TestConfigDialog(@NonNull Context context) {
        // Uses the TestCustomDialog style from DebugResourceProxy; the context is also kept in the
        // field because several actions need the caller's context rather than the dialog's themed
        // one.
        super(context, DebugResourceProxy.Styles.TestCustomDialog);
        this.context = context;
    }

    /**
     * 大图样式配置区域
     */
    private void buildVectorStyleSection() {

        //region 大图样式配置
        currentLayout = itemViewHelper.addBtnContainer("大图样式配置", true, true, true, null);

        // The two labels double as the identity of the choice: the change listener compares the
        // selected button's text with styleOptions[1], so editing this array changes which branch
        // the listener takes.
        String[] styleOptions = {"默认样式", "自定义样式"};
        // Index 1, the custom style, when custom_cross_style is stored as true, otherwise index 0;
        // the value is handed to addDefaultRadioGroup as the initial selection.
        int defaultIndex = SettingStorage.getBooleanSetting("custom_cross_style", false) ? 1 : 0;

        // The listener stores custom_cross_style and shows or hides the six style fields on every
        // change; it may fire before the fields exist, which updateStyleInputVisibility tolerates
        // through its null checks.
        styleRadioGroup = itemViewHelper.addDefaultRadioGroup(
                currentLayout,
                styleOptions,
                defaultIndex,
                0,
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // findViewById returns null for an id of -1, which RadioGroup reports
                        // after clearCheck, so in that case nothing is stored and visibility stays
                        // as it was.
                        RadioButton selected = (RadioButton) group.findViewById(checkedId);
                        if (null != selected) {
                            String selectedText = selected.getText().toString();
                            if (selectedText.equals(styleOptions[1])) {
                                SettingStorage.setBooleanSetting("custom_cross_style", true);
                                updateStyleInputVisibility(true);
                            } else {
                                SettingStorage.setBooleanSetting("custom_cross_style", false);
                                updateStyleInputVisibility(false);
                            }
                        }
                    }
                },
                true
        );
        // Must run after the group exists and before the final check() calls below, which read the
        // two radio fields it fills.
        findStyleRadios(styleRadioGroup);

        // Clearing empties both storage and the six fields but leaves the radio choice and the
        // custom_cross_style flag untouched.
        View resetStyleButton = itemViewHelper.addDefaultButton(currentLayout, "清空自定义样式", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStyleInputs();
            }
        });
        NaviDebugViewHelper.flexLineWrap(resetStyleButton);

        // The fields are created and filled from storage before the watchers are bound, so loading
        // the saved text does not pass through afterTextChanged and write the same values back.
        buildStyleInputs(currentLayout, itemViewHelper);
        bindStyleTextWatchers();

        // RadioGroup.check on an id that is already checked does not notify the listener, so
        // visibility is set directly in both branches instead of relying on the listener having
        // run.
        if (SettingStorage.getBooleanSetting("custom_cross_style", false)) {
            styleRadioGroup.check(customStyleRadio.getId());
            updateStyleInputVisibility(true);
        } else {
            updateStyleInputVisibility(false);
            styleRadioGroup.check(defaultStyleRadio.getId());
        }

    }

    /**
     * 调试按钮区域
     */
    private void buildDebugButtons() {
        // First container on screen; the crash-test group that addInitLifeTestButton adds at the
        // end of this method opens its own container after this one.
        currentLayout = itemViewHelper.addBtnContainer("调试按钮", false, true, true, null);

        itemViewHelper.addDefaultButton(currentLayout, "导航组件配置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the view intent is sent; which screen opens
                // depends on the activity registered for that URI.
                dismiss();
                String url = "mapdemo://www.mapapp.example/uidebug";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "导航调试悬浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only binds the floating debug window; the dialog stays open.
                TestNavFloatUIBinder.bind();
            }
        });

        // Initial state is read from NaviDebugManager.isMocking(), while a change is passed to
        // setDebugOverlayVisible.
        itemViewHelper.addDefaultToggleButton(currentLayout, "调试视图", NaviDebugManager.isMocking(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviDebugManager.setDebugOverlayVisible(isChecked);
            }
        });

        // Reads and writes the same PlaybackConstants flag, so the toggle shows the value
        // currently in memory each time the section is built.
        itemViewHelper.addDefaultToggleButton(currentLayout, "展示上报问题按钮", PlaybackConstants.isPlaybackFlag(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PlaybackConstants.setPlaybackFlag(isChecked);
            }
        });

        // Writes the static TestConstants.interceptAltRouteSwitch directly; nothing here persists
        // it, so the value lasts only as long as the process.
        itemViewHelper.addDefaultToggleButton(currentLayout, "拦截备选路线开关API", TestConstants.interceptAltRouteSwitch, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TestConstants.interceptAltRouteSwitch = isChecked;
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "回溯工具", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the dialog was created from an Activity, that Activity is finished as well
                // before the playback screen is requested.
                dismiss();
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
                String url = "mapdemo://www.mapapp.example/navisdkplayback";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "回溯浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same kind of view intent as the playback tool but with floatView=true in the
                // query; neither this dialog nor its host is closed.
                String url = "mapdemo://www.mapapp.example/mtnav_playback?floatView=true";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "触发TTS播报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the debugger's clearDebugState, the same call that the test-broadcast
                // button in addTtsTestBtns makes.
                Navigator.getInstance().getDebugger().clearDebugState();
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "定位日志上传", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().uploadLocationLog(context);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "horn 调试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HornProxy debug mode is switched on first and stays on even when the developer
                // kit class below cannot be found.
                HornProxy.debug(true);
                try {
                    // The kit is looked up by name at run time, so a build without that class
                    // still compiles; any Throwable during lookup or invoke is printed and the
                    // config screen is still opened afterwards.
                    Class<?> deploy = Class.forName("com.sankuai.meituan.dev.horn.HornDeveloperKit");
                    Method debug = deploy.getMethod("init", Application.class);
                    if (debug != null) {
                        // The method is static, so the receiver is null. Its parameter type is
                        // Application, so the application context is passed rather than the
                        // dialog's context, which is usually an Activity.
                        debug.invoke(null, context.getApplicationContext());
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("iapp://www.mapapp.example/dev/hornconfig"));
                // setPackage restricts the intent to this app's own package, so only an activity
                // of the host app can receive the URI.
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            }
        });

        // Reads and writes the navi-enabled switch of the BaseConfig singleton directly.
        itemViewHelper.addDefaultToggleButton(currentLayout, "真实导航GPS", BaseConfig.getInstance().isNaviEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseConfig.getInstance().setNaviEnabled(isChecked);
            }
        });

        // State is the debugger's FLAG_BIT_34 read through hasReached; checking passes the flag to
        // setTimeOffset and unchecking to setSimulationDelay, the same pair every numbered-flag
        // checkbox below uses. routeToTiananmen and routeToSohoT2 read this flag to decide whether
        // to set an encrypted point id.
        itemViewHelper.addDefaultToggleButton(currentLayout, "POI加密", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_34), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_34);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_34);
                }
            }
        });
        // Stored under autoCar and logged on each change.
        itemViewHelper.addDefaultToggleButton(currentLayout, "自动车模式", SettingStorage.getBooleanSetting("autoCar", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.logInfo(TAG, "按钮-设置自动车模式：" + isChecked);
                SettingStorage.setBooleanSetting("autoCar", isChecked);
            }
        });

        // The crash-test group is static and opens its own container, so currentLayout still holds
        // the debug-button container afterwards.
        addInitLifeTestButton(itemViewHelper);
    }

    private void startSoDownload() {
        // Shows the start toast inside this dialog, then asks Navigator to download the SO with
        // the stored context and the argument 378, and writes the outcome into the TBT status
        // line.
        ToastUtil.showInDialog(this, "开始下载 So");
        Navigator.getInstance().downloadSo(context, 378, new IActionResultListener() {
            @Override
            public void onFailure(String error) {
                // A failure resets the line to the not-downloaded text; the error string itself is
                // not shown.
                if (downloadStatus != null) {
                    downloadStatus.setText("未下载");
                }
            }

            @Override
            public void onSuccess() {
                if (downloadStatus != null) {
                    downloadStatus.setText("下载成功");
                }
            }
        });
    }

    private void clearLocalSo() {
        // Deletes the engine libraries and then asks Navigator again, so the status line reflects
        // what is on disk after deletion rather than assuming it is gone.
        SoDebugUtils.deleteNaviEngineLibs();
        downloadStatus.setText(getSoDownloadStatus());
    }

    /**
     * 清空自定义样式的存储和输入框
     */
    private void clearStyleInputs() {
        // Storage is cleared first; the setText(null) calls that follow also fire the text
        // watchers, which store the now empty text again under the same keys, so both paths agree
        // on empty.
        SettingStorage.setStringSetting("custom_cross_style_bg", "");
        SettingStorage.setStringSetting("custom_cross_style_night_bg", "");
        SettingStorage.setStringSetting("custom_car_cross_style", "");
        SettingStorage.setStringSetting("custom_car_cross_night_style", "");
        SettingStorage.setStringSetting("custom_ride_cross_style", "");
        SettingStorage.setStringSetting("custom_ride_cross_night_style", "");
        // Each field is tested for null, so storage is still cleared when a field was never
        // created.
        if (bgDayStyleInput != null) {
            bgDayStyleInput.setText(null);
        }
        if (bgNightStyleInput != null) {
            bgNightStyleInput.setText(null);
        }
        if (carDayStyleInput != null) {
            carDayStyleInput.setText(null);
        }
        if (carNightStyleInput != null) {
            carNightStyleInput.setText(null);
        }
        if (rideDayStyleInput != null) {
            rideDayStyleInput.setText(null);
        }
        if (rideNightStyleInput != null) {
            rideNightStyleInput.setText(null);
        }
    }

    /**
     * 为矢量大图样式输入框绑定文本变化监听器
     * <p>
     * 包含背景、驾车、骑行样式的日间和夜间输入框配置
     */
    private void bindStyleTextWatchers() {
        // 背景日间样式
        bgDayStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Only afterTextChanged does work: every edit, including the setText calls from
            // clearStyleInputs, stores the whole current text of the field under
            // custom_cross_style_bg.
            @Override
            public void afterTextChanged(Editable s) {
                SettingStorage.setStringSetting("custom_cross_style_bg",
                        s.toString());
            }
        });

        // 背景夜间样式
        bgNightStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Night background key. The pairing of field and key here must match the loading
                // lines in buildStyleInputs and the keys in clearStyleInputs, or a field would
                // load one key and save another.
                SettingStorage.setStringSetting("custom_cross_style_night_bg",
                        s.toString());
            }
        });

        // 驾车日间样式
        carDayStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Car day style key, written on every edit just like the background watchers.
                SettingStorage.setStringSetting("custom_car_cross_style",
                        s.toString());
            }
        });

        // 驾车夜间样式
        carNightStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Car night style key, same pattern as the other watchers.
                SettingStorage.setStringSetting("custom_car_cross_night_style",
                        s.toString());
            }
        });

        // 骑行日间样式
        rideDayStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ride day style key, same pattern as the other watchers.
                SettingStorage.setStringSetting("custom_ride_cross_style",
                        s.toString());
            }
        });

        // 骑行夜间样式
        rideNightStyleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ride night style key; this is the last of the six field-to-key pairs.
                SettingStorage.setStringSetting("custom_ride_cross_night_style",
                        s.toString());
            }
        });
    }

    private void findStyleRadios(RadioGroup mStyleRadioGroup) {
        // Picks children by position: index 0 becomes the default-style button and index 1 the
        // custom one, and a child at those positions that is not a RadioButton is skipped, leaving
        // its field unset. This relies on the group's children following the order of
        // styleOptions.
        for (int i = 0; i < mStyleRadioGroup.getChildCount(); i++) {
            View childView = mStyleRadioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                if (i == 0) {
                    defaultStyleRadio = (RadioButton) childView;
                }
                if (i == 1) {
                    customStyleRadio = (RadioButton) childView;
                }
            }
        }
    }

    /**
     * 构建矢量大图样式配置的输入框
     */
    private void buildStyleInputs(FlexboxLayout currentLayout, com.sankuai.andyutil.viewutil.java.AndyItemViewHelper itemViewHelper) {
        // 构建背景日间样式配置
        bgDayLabel = itemViewHelper.addTextView(currentLayout, "矢量大图背景日间样式:", 20);
        // Each slot is a size-20 label followed by an edit field whose hint is the business config
        // value named for that slot, so an empty field still displays that value.
        bgDayStyleInput = itemViewHelper.addEditText(currentLayout);
        bgDayStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_default_vector_background_style);
        NaviDebugViewHelper.flexLineWrap(bgDayStyleInput);

        // 构建背景夜间样式配置
        bgNightLabel = itemViewHelper.addTextView(currentLayout, "矢量大图背景夜间样式:", 20);
        bgNightStyleInput = itemViewHelper.addEditText(currentLayout);
        bgNightStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_night_vector_background_style);
        NaviDebugViewHelper.flexLineWrap(bgNightStyleInput);

        // 构建驾车日间样式配置
        carDayLabel = itemViewHelper.addTextView(currentLayout, "矢量大图驾车日间样式:", 20);
        carDayStyleInput = itemViewHelper.addEditText(currentLayout);
        carDayStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_default_vector_road_style);
        NaviDebugViewHelper.flexLineWrap(carDayStyleInput);

        // 构建驾车夜间样式配置
        carNightLabel = itemViewHelper.addTextView(currentLayout, "矢量大图驾车夜间样式:", 20);
        carNightStyleInput = itemViewHelper.addEditText(currentLayout);
        carNightStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_night_vector_road_style);
        NaviDebugViewHelper.flexLineWrap(carNightStyleInput);

        // 构建骑行日间样式配置
        rideDayLabel = itemViewHelper.addTextView(currentLayout, "矢量大图骑行日间样式:", 20);
        rideDayStyleInput = itemViewHelper.addEditText(currentLayout);
        rideDayStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_default_vector_ride_road_style);
        NaviDebugViewHelper.flexLineWrap(rideDayStyleInput);

        // 构建骑行夜间样式配置
        rideNightLabel = itemViewHelper.addTextView(currentLayout, "矢量大图骑行夜间样式:", 20);
        rideNightStyleInput = itemViewHelper.addEditText(currentLayout);
        rideNightStyleInput.setHint(UIAbbr.getBusinessConfig().mt_navi_night_vector_ride_road_style);
        NaviDebugViewHelper.flexLineWrap(rideNightStyleInput);

        // 加载保存的设置
        bgDayStyleInput.setText(SettingStorage.getStringSetting("custom_cross_style_bg", ""));
        bgNightStyleInput.setText(SettingStorage.getStringSetting("custom_cross_style_night_bg", ""));
        carDayStyleInput.setText(SettingStorage.getStringSetting("custom_car_cross_style", ""));
        carNightStyleInput.setText(SettingStorage.getStringSetting("custom_car_cross_night_style", ""));
        rideDayStyleInput.setText(SettingStorage.getStringSetting("custom_ride_cross_style", ""));
        rideNightStyleInput.setText(SettingStorage.getStringSetting("custom_ride_cross_night_style", ""));
    }

    /**
     * 显示或隐藏自定义样式的标签和输入框
     */
    private void updateStyleInputVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so hidden fields take no space in the flex layout; every
        // view is null-checked because the radio listener can call this before buildStyleInputs
        // has created them.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (bgDayLabel != null) {
            bgDayLabel.setVisibility(visibility);
        }
        if (bgNightLabel != null) {
            bgNightLabel.setVisibility(visibility);
        }
        if (carDayLabel != null) {
            carDayLabel.setVisibility(visibility);
        }
        if (carNightLabel != null) {
            carNightLabel.setVisibility(visibility);
        }
        if (rideDayLabel != null) {
            rideDayLabel.setVisibility(visibility);
        }
        if (rideNightLabel != null) {
            rideNightLabel.setVisibility(visibility);
        }
        if (bgDayStyleInput != null) {
            bgDayStyleInput.setVisibility(visibility);
        }
        if (bgNightStyleInput != null) {
            bgNightStyleInput.setVisibility(visibility);
        }
        if (carDayStyleInput != null) {
            carDayStyleInput.setVisibility(visibility);
        }
        if (carNightStyleInput != null) {
            carNightStyleInput.setVisibility(visibility);
        }
        if (rideDayStyleInput != null) {
            rideDayStyleInput.setVisibility(visibility);
        }
        if (rideNightStyleInput != null) {
            rideNightStyleInput.setVisibility(visibility);
        }
    }

    /**
     * 初始化模块
     */
    private void buildCityIdSection() {


        // The container titled 初始化 holds the city id field and a Horn status line built from
        // getHornStatus.
        currentLayout = itemViewHelper.addBtnContainer("初始化", true, true, true, null);

        //region 设置cityId
        itemViewHelper.addTextView(currentLayout, "设置cityId", 20);
        EditText cityIdEditText = itemViewHelper.addEditText(currentLayout);
        // Number-only keyboard; the field starts empty and its hint shows the currently stored
        // city_id.
        cityIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        NaviDebugViewHelper.flexLineWrap(cityIdEditText);
        cityIdEditText.setHint(SettingStorage.getStringSetting("city_id", ""));
        cityIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // A lone dot and empty text are ignored, so deleting the field keeps the last
                // stored id; every other edit stores the partial text, so typing 110 writes 1,
                // then 11, then 110.
                if (content.trim().equals(".")) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                SettingStorage.setStringSetting("city_id", content);
            }
        });
        //endregion

        itemViewHelper.addTextView(currentLayout, getHornStatus(), 3f * 12);

    }

    private void adjustWindowSize() {
        // Sizes the window to 95% of the display in each direction, truncated to whole pixels: a
        // 1080 x 2400 display gives 1026 x 2280, centered.
        Window window1 = getWindow();
        WindowManager.LayoutParams attr = window1.getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        attr.width = (int) (0.95 * metrics.widthPixels);
        attr.height = (int) (metrics.heightPixels * 0.95);
        attr.gravity = Gravity.CENTER;
        window1.setAttributes(attr);
        // Touches outside the window do not close it; the close view wired in bindDismissButton or
        // Dialog's usual back handling does.
        setCanceledOnTouchOutside(false);
    }

    private void bindDismissButton() {
        //关闭弹窗
        ViewGroup llContainer = (ViewGroup) findViewById(DebugResourceProxy.ViewId.mtnv_ll_dialog_test_container);
        // Runs from onCreate after setContentView, because the close view is looked up in that
        // layout; after wiring it, the sections are built.
        View tvCloseView = findViewById(DebugResourceProxy.ViewId.mtnv_tv_save_close);
        tvCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowing guards the dismiss call, so a second tap while the dialog is already
                // closing does nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // 初始化各调试区域
        buildSections();
    }

    /**
     * 创建调试视图助手并依次构建各调试区域
     */
    private void buildSections() {
        // Sections go into the inner button container of the dialog layout, not the outer
        // container looked up in bindDismissButton.
        LinearLayout container = (LinearLayout) findViewById(DebugResourceProxy.ViewId.mtnv_ll_dialog_test_btn_contain);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        try {
            // Sets a Material light theme on the inflater's context before any section view is
            // inflated, so all section widgets use it; a failure is only logged and building
            // continues with the existing theme.
            inflater.getContext().setTheme(android.R.style.Theme_Material_Light_NoActionBar_TranslucentDecor);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-TestConfigDialog setupTestBtn() error " + e.getMessage(), 3);
        }
        // Must be assigned before the builders, since every one of them adds its views through
        // itemViewHelper.
        itemViewHelper = new com.sankuai.andyutil.viewutil.java.AndyItemViewHelper(container, inflater);
        // Call order is the on-screen order. buildServiceUrlSection has to stay right after
        // buildEnvSection because it draws into the container that section left in currentLayout.
        buildDebugButtons();
        buildLocationSection();
        buildRouteDrawSection();
        buildScaleSection();
        buildBubbleSection();
        buildMockNaviSection();
        buildCityIdSection();
        buildRouteCalcSection();
        buildYawSection();
        buildVectorSection();
        buildAlternateRouteSection();
        buildMarkerSection();
        buildVisualSection();
        buildLogSection();
        buildTbtSection();
        buildEnvSection();
        buildServiceUrlSection();
        buildVectorStyleSection();
        // The two TTS groups are static and open their own containers; addTtsDowngradeTestBtns and
        // addCrossUploadTestBtns are added only by addExtraConfigDebug, not by the dialog.
        addTtsTestBtns(itemViewHelper);
        addMscTtsTestBtns(itemViewHelper);
        buildVersionSection();
    }

    /**
     * 定位点绘制区域
     */
    private void buildLocationSection() {

        //region 地图定位点绘制
        currentLayout = itemViewHelper.addBtnContainer("定位绘点", true, true, true, null);

        // Initial state comes from the debugger's isRunning(), not from a flag. Checking sets
        // FLAG_BIT_2 through setTimeOffset; unchecking first calls logLocation for NAVI_INFO_LOC
        // with -1 and null, then setSimulationDelay. In both cases setLocationProviders then
        // receives the list and the new state.
        itemViewHelper.addDefaultCheckBox(currentLayout, "绑路点", Navigator.getInstance().getDebugger().isRunning(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Lazy creation makes sure a list exists from the first toggle on, so
                // setLocationProviders never receives null from here.
                if (null == locationProviderTypes) {
                    locationProviderTypes = new ArrayList<>();
                }
                locationEnabled = isChecked;
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_2);
                } else {
                    Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_INFO_LOC, -1, null, false);
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_2);
                }
                Navigator.getInstance().getDebugger().setLocationProviders(locationProviderTypes, locationEnabled);
            }
        });

        // FLAG_BIT_0 with the usual pair of calls; unchecking also calls logLocation for
        // NAVI_INFO_COOR first, as the bind-point box does for its own type.
        itemViewHelper.addDefaultCheckBox(currentLayout, "CoorIndex", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_0), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_0);
                } else {
                    Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_INFO_COOR, -1, null, false);
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_0);
                }
            }
        });

        // FLAG_BIT_13 with the usual pair of calls and no logLocation call on uncheck.
        itemViewHelper.addDefaultCheckBox(currentLayout, "结束页定位信息", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_13), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_13);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_13);
                }
            }
        });
        //endregion

    }

    /**
     * 日志配置区域
     */
    private void buildLogSection() {
        currentLayout = itemViewHelper.addBtnContainer("日志配置", true, true, true, null);

        // Besides FLAG_BIT_8, the box switches LogUtils console output in the same listener, while
        // the initial state reads only the flag.
        NaviDebugViewHelper.flexLineWrap(itemViewHelper.addDefaultCheckBox(currentLayout, "详细Log", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.setConsoleLogEnabled(isChecked);
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_8);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_8);
                }
            }
        }));
        // The three upload buttons differ only in the value written to the static
        // NaviConstants.source before stopDebug is called, so the button pressed last decides the
        // source; each also shows a snackbar and logs the device UUID.
        itemViewHelper.addDefaultButton(currentLayout, "上传近三天的LOG(含当天) loganBizID: navi_debug", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviConstants.source = "navi_debug";
                Navigator.getInstance().getDebugger().stopDebug();
                SnackbarProxy.builder(v, "上传近三天的LOG " + NaviConstants.source, -1).show();
                LoganProxy.w("Shadow-MtNavi-TestConfigDialog \u26a0\ufe0f 上传近三天的LOG UUID " + DeviceInfoUtil.getUuid(getContext().getApplicationContext()), 3);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "上传近三天的LOG(含当天) loganBizID: default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviConstants.source = "default";
                Navigator.getInstance().getDebugger().stopDebug();
                SnackbarProxy.builder(v, "上传近三天的LOG " + NaviConstants.source, -1).show();
                LoganProxy.w("Shadow-MtNavi-TestConfigDialog \u26a0\ufe0f 上传近三天的LOG UUID " + DeviceInfoUtil.getUuid(getContext().getApplicationContext()), 3);
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "上传近三天的LOG(含当天) loganBizID: snapshot_logan", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviConstants.source = "snapshot_logan";
                Navigator.getInstance().getDebugger().stopDebug();
                SnackbarProxy.builder(v, "上传近三天的LOG " + NaviConstants.source, -1).show();
                LoganProxy.w("Shadow-MtNavi-TestConfigDialog \u26a0\ufe0f 上传近三天的LOG UUID " + DeviceInfoUtil.getUuid(getContext().getApplicationContext()), 3);
            }
        });

        // Sums the zip sizes found under the wifi and cellular logger paths and prints the raw
        // long, for example 2048 and 1024 give 3072; no unit conversion happens here.
        long wifiLogSize = LocatePosEngineUtil.getZipFilesSizeByPath(LocatePosEngineUtil.getWifiLoggerPath());
        long cellularLogSize = LocatePosEngineUtil.getZipFilesSizeByPath(LocatePosEngineUtil.getCellularLoggerPath());
        itemViewHelper.addTextView(currentLayout, String.format(Locale.getDefault(), "当前导航定位压缩日志大小:%1$s", wifiLogSize + cellularLogSize), 20);


        // UUID信息
        itemViewHelper.addTextView(currentLayout, "查看UUID（长按复制):", 20);
        // The shown text comes from the debugger's getUUID, while the long-press log line uses
        // DeviceInfoUtil.getUuid; these are separate calls.
        String content = Navigator.getInstance().getDebugger().getUUID();
        TextView uuidTextView = itemViewHelper.addTextView(currentLayout, content, 40);
        NaviDebugViewHelper.flexLineWrap(uuidTextView);
        uuidTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press attaches the dialog's decor view to the debugger and logs Logan's
                // incremental-upload flag, the version info as JSON and the UUID; returning true
                // consumes the press so no click follows it.
                View decorView = getWindow().getDecorView();
                Navigator.getInstance().getDebugger().attachView(decorView);

                LogUtils.logInfo(TAG, "\u26a0\ufe0f Logan.isEnableIncrementalUpload() = " + Logan.isEnableIncrementalUpload());
                LogUtils.logInfo(TAG, "\u26a0\ufe0f VersionInfoPlayBack " + GsonUtil.toJson(new VersionInfoPlayBack()));
                LogUtils.logInfo(TAG, "\u26a0\ufe0f UUID " + DeviceInfoUtil.getUuid(getContext().getApplicationContext()));
                return true;
            }
        });
    }

    /**
     * TBT配置区域
     */
    private void buildTbtSection() {
        // TBT container: engine version, three stored switches, a UI flag, and the SO status line
        // with its download and delete buttons.
        currentLayout = itemViewHelper.addBtnContainer("TBT配置:", true, true, true, null);

        // The engine version is read once when the section is built and is not refreshed later.
        NaviDebugViewHelper.flexLineWrap(itemViewHelper.addTextView(currentLayout, "引擎版本：" + Navigator.getInstance().getNaviEngineVersion(), 20));

        // tbt_test_env, navi_local_js and download_so_in_shell are plain SettingStorage booleans;
        // this class only stores them for other code to read.
        itemViewHelper.addDefaultCheckBox(currentLayout, "tbt测试环境", SettingStorage.getBooleanSetting("tbt_test_env", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("tbt_test_env", isChecked);
            }
        });

        // FLAG_BIT_11 with the usual setTimeOffset and setSimulationDelay pair.
        itemViewHelper.addDefaultCheckBox(currentLayout, "tbt ui", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_11), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_11);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_11);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "tbt 加载本地 JS", SettingStorage.getBooleanSetting("navi_local_js", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("navi_local_js", isChecked);
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "默认下载So", SettingStorage.getBooleanSetting("download_so_in_shell", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("download_so_in_shell", isChecked);
            }
        });

        // Created with placeholder text that getSoDownloadStatus replaces at once; the view is
        // kept in the field so the download and delete buttons can update it later.
        downloadStatus = itemViewHelper.addTextView(currentLayout, "So 未下载", 20);
        downloadStatus.setText(getSoDownloadStatus());
        NaviDebugViewHelper.flexLineWrap(downloadStatus);

        itemViewHelper.addDefaultButton(currentLayout, "下载SO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSoDownload();
            }
        });

        itemViewHelper.addDefaultButton(currentLayout, "清除本地SO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocalSo();
            }
        });
    }

    /**
     * Marker配置区域
     */
    private void buildMarkerSection() {


        currentLayout = itemViewHelper.addBtnContainer("Marker:", true, true, true, null);

        // FLAG_BIT_5 with the usual pair of calls.
        itemViewHelper.addDefaultCheckBox(currentLayout, "Marker边界绘制", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_5), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_5);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_5);
                }
            }
        });

        // String-tag toggles: the state is whether the debugger reports the tag as enabled through
        // isTagEnabled; checking passes the tag to setDebugPath and unchecking to setUuid. The
        // mock, dispatch and other tag boxes follow the same pattern with their own tag strings.
        itemViewHelper.addDefaultCheckBox(currentLayout, "关闭骑行设施marker", Navigator.getInstance().getDebugger().isTagEnabled("need_disable_icon_marker"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("need_disable_icon_marker");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("need_disable_icon_marker");
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "关闭骑行逆行设施marker", Navigator.getInstance().getDebugger().isTagEnabled("need_disable_retrograde_marker"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("need_disable_retrograde_marker");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("need_disable_retrograde_marker");
                }
            }
        });
    }

    /**
     * 模拟导航定位配置区域
     */
    private void buildMockNaviSection() {
        currentLayout = itemViewHelper.addBtnContainer("模拟导航", true, true, true, null);

        itemViewHelper.addTextView(currentLayout, "模拟导航配置（KM/S）", 20);
        EditText speedEditText = itemViewHelper.addEditText(currentLayout);
        // Decimal keyboard; the hint shows the debugger's current speed factor.
        speedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        NaviDebugViewHelper.flexLineWrap(speedEditText);
        speedEditText.setHint(String.valueOf(Navigator.getInstance().getDebugger().getSpeedFactor()));
        speedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Skips a lone dot, empty text and values at or below zero, so 0.5 is applied but
                // 0 is not; typing 1.5 applies 1, then 1 again for 1., then 1.5. An accepted value
                // goes both to NewMockLocationProvider.invalidSpeed and to the debugger's
                // setSpeedFactor.
                if (content.trim().equals(".")) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                float scaleRatio = Float.parseFloat(content);
                if (scaleRatio <=0) {
                    return;
                }
                NewMockLocationProvider.invalidSpeed = scaleRatio;
                Navigator.getInstance().getDebugger().setSpeedFactor(scaleRatio);
            }
        });

        // Tag use_old_mock_model with the tag pattern.
        itemViewHelper.addDefaultCheckBox(currentLayout, "使用旧版模拟导航", Navigator.getInstance().getDebugger().isTagEnabled("use_old_mock_model"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("use_old_mock_model");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("use_old_mock_model");
                }
            }
        });

        // Tag FORCE_USE_MOCK_NAVI with the tag pattern.
        itemViewHelper.addDefaultCheckBox(currentLayout, "强制使用模拟导航", Navigator.getInstance().getDebugger().isTagEnabled("FORCE_USE_MOCK_NAVI"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("FORCE_USE_MOCK_NAVI");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("FORCE_USE_MOCK_NAVI");
                }
            }
        });

        // FLAG_BIT_16 with the usual pair of calls.
        itemViewHelper.addDefaultCheckBox(currentLayout, "生成Mock点", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_16), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_16);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_16);
                }
            }
        });

        // Shown checked only when both the tag is enabled and UnityDebugger has the feature;
        // checking sets the tag and sends the feature name as a message, unchecking calls setUuid
        // with the tag and printDebug with the feature name. A state where only one side is set
        // therefore shows unchecked, and checking it sets both.
        itemViewHelper.addDefaultCheckBox(currentLayout, "三方配置：强制禁止主动塞点模式的模拟导航", Navigator.getInstance().getDebugger().isTagEnabled("navi_forbid_auto_emulator") && UnityDebugger.getInstance().hasFeature("UNITY_DEBUGGER_NAVIGATION_FORCE_EMULATOR"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("navi_forbid_auto_emulator");
                    UnityDebugger.getInstance().sendMessage("UNITY_DEBUGGER_NAVIGATION_FORCE_EMULATOR");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("navi_forbid_auto_emulator");
                    UnityDebugger.getInstance().printDebug("UNITY_DEBUGGER_NAVIGATION_FORCE_EMULATOR");
                }
            }
        });
    }

    /**
     * 备选路线开关配置
     */
    private void buildAlternateRouteSection() {

        currentLayout = itemViewHelper.addBtnContainer("备选路线", true, true, true, null);

        // Checked means multi-route off: the box toggles FLAG_BIT_17 and then passes the negated
        // state to setMultipleRouteNaviModeSwitch, so checked sends false and unchecked sends
        // true.
        itemViewHelper.addDefaultCheckBox(currentLayout, "切换多路线开关(打勾对应关闭)", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_17), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_17);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_17);
                }
                Navigator.getInstance().getGlobalSettings().setMultipleRouteNaviModeSwitch(!isChecked);
            }
        });
    }

    /**
     * 导航环境配置区域
     */
    private void buildEnvSection() {
        // Most boxes here only persist a key that other code reads later; the ones that also
        // change live state do so inside their own listeners.
        currentLayout = itemViewHelper.addBtnContainer("导航环境配置", true, true, true, null);

        itemViewHelper.addDefaultCheckBox(currentLayout, "导航初始化的时候启动安全服务，用于稳定性测试（SP）",
                SettingStorage.getBooleanSetting("enableSafetyOnNaviInit", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("enableSafetyOnNaviInit", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "禁用导航引擎日志，用于在性能demo中禁用引擎日志对性能的影响（SP）",
                SettingStorage.getBooleanSetting("disableNaviEngineLog", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Besides the stored flag, the engine logger's verbosity changes at once:
                        // NONE when checked, VERBOSE when unchecked.
                        SettingStorage.setBooleanSetting("disableNaviEngineLog", isChecked);
                        // The stored flag and the live verbosity are both updated.
                        Logger.setVerbosity(isChecked ? Logger.NONE : Logger.VERBOSE);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "禁用导航TTS，用于在性能demo中屏蔽 TTS 对性能的影响（SP）",
                SettingStorage.getBooleanSetting("disableNaviTTS", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only stored; nothing here stops TTS immediately.
                        SettingStorage.setBooleanSetting("disableNaviTTS", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "允许模拟导航下进行 流式定位上传（SP）",
                SettingStorage.getBooleanSetting("upload_loc_force_enable_on_simulate_navi", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("upload_loc_force_enable_on_simulate_navi", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "无视horn 强制启用流式定位点上传\npike 使用测试通道（SP）",
                SettingStorage.getBooleanSetting("upload_loc_for_mt", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("upload_loc_for_mt", isChecked);
                    }
                });

        // Reads and writes the upload_point_enable field of the in-memory business config object
        // directly; this listener persists nothing.
        itemViewHelper.addDefaultCheckBox(currentLayout, "流式定位点上传 upload_point_enable\nhorn 内存级状态",
                Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().upload_point_enable,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().upload_point_enable = isChecked;
                    }
                });
        // navi_js_env and navi_jarvis_init go through getBooleanFromNaviStorage and
        // saveBooleanToNaviStorage rather than getBooleanSetting, so any reader must use that same
        // pair.
        itemViewHelper.addDefaultCheckBox(currentLayout, "导航C端测试环境", SettingStorage.getBooleanFromNaviStorage("navi_js_env", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.saveBooleanToNaviStorage("navi_js_env", isChecked);
                    }
                });
        itemViewHelper.addDefaultCheckBox(currentLayout, "Jarvis初始化", SettingStorage.getBooleanFromNaviStorage("navi_jarvis_init", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.saveBooleanToNaviStorage("navi_jarvis_init", isChecked);
                    }
                });

        // The three dispatch tag boxes are added into this section's container, between the
        // storage switches.
        buildDispatchEnvButtons(itemViewHelper, currentLayout);

        itemViewHelper.addDefaultCheckBox(currentLayout, "UGC上报 stage环境（SP）",
                SettingStorage.getBooleanSetting("ugc_layout_stage_host", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("ugc_layout_stage_host", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "终点AOI测试环境",
                SettingStorage.getBooleanSetting("aoi_test_host", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("aoi_test_host", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "末端指引测试环境（导航前设置生效）",
                SettingStorage.getBooleanSetting("dest_guidance_test_host", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("dest_guidance_test_host", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "建筑高亮测试环境",
                SettingStorage.getBooleanSetting("building_highlight_test_host", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("building_highlight_test_host", isChecked);
                    }
                });

        // These two use the Cip storage pair, and their default, used until a value is saved, is
        // MtNaviConst.isNaviSDKDebugEnv(), so each box first mirrors that state.
        itemViewHelper.addDefaultCheckBox(currentLayout, "预置包测试环境horn",
                SettingStorage.getBooleanFromCipStorage("preset_horn_debug", MtNaviConst.isNaviSDKDebugEnv()),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.saveBooleanToCipStorage("preset_horn_debug", isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "测试环境动态包",
                SettingStorage.getBooleanFromCipStorage("dynamic_res_debug", MtNaviConst.isNaviSDKDebugEnv()),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.saveBooleanToCipStorage("dynamic_res_debug", isChecked);
                    }
                });

        // FLAG_BIT_15 with the usual pair of calls.
        itemViewHelper.addDefaultCheckBox(currentLayout, "展示动态包版本号", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_15),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_15);
                        } else {
                            Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_15);
                        }
                    }
                });

        // Besides storing hornTestEnv, passes the state to LocateController's horn debug flag
        // immediately.
        itemViewHelper.addDefaultCheckBox(currentLayout, "测试环境Horn",
                SettingStorage.getBooleanSetting("hornTestEnv", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("hornTestEnv", isChecked);
                        LocateController.getInstance().setHornDebugFlag(isChecked);
                    }
                });

        itemViewHelper.addDefaultCheckBox(currentLayout, "Stage环境底图+大图",
                SettingStorage.getBooleanSetting("debugMapStage", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("debugMapStage", isChecked);
                    }
                });
        // Also switches mocking on NvNetworkServiceSingleton at once, whereas enableNaviInitMock
        // below is only stored.
        itemViewHelper.addDefaultCheckBox(currentLayout, "开启 Mock",
                SettingStorage.getBooleanSetting("enableMock", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("enableMock", isChecked);
                        NvNetworkServiceSingleton.getInstance().setMockEnabled(isChecked);
                    }
                });

        View serviceUrlButton = itemViewHelper.addDefaultCheckBox(currentLayout, "初始化时加载Mock配置", SettingStorage.getBooleanSetting("enableNaviInitMock", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("enableNaviInitMock", isChecked);
                    }
                });
        NaviDebugViewHelper.flexLineWrap(serviceUrlButton);

        // The hook box is added only when BuildConfig.INITIAL_VALUE equals 2.
        if (BuildConfig.INITIAL_VALUE.intValue() == 2) {
            itemViewHelper.addDefaultCheckBox(currentLayout, "开启 hook",
                    SettingStorage.getBooleanSetting("enable_hook", false),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SettingStorage.setBooleanSetting("enable_hook", isChecked);
                            // Unchecking stores false and stops; only checking goes on to the
                            // overlay permission test.
                            if (!isChecked) {
                                return;
                            }
                            // Settings.canDrawOverlays exists from API 23, hence the version test.
                            // Without the permission a toast is shown and the overlay-permission
                            // screen for this package is opened, with FLAG_ACTIVITY_NEW_TASK
                            // because the stored context need not be an Activity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.canDrawOverlays(context)) {
                                    ToastUtil.toast2(getContext(), "当前无权限，请授权");
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 路线点绘制区域
     */
    private void buildRouteDrawSection() {


        // FLAG_BIT_1 with the usual pair of calls; the title notes that the change takes effect
        // next time.
        currentLayout = itemViewHelper.addBtnContainer("路线点绘制:(下次生效)", true, true, true, null);

        itemViewHelper.addDefaultCheckBox(currentLayout, "路线", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_1), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_1);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_1);
                }
            }
        });
    }

    /**
     * 比例尺配置区域
     */
    private void buildScaleSection() {

        // Four flag boxes, FLAG_BIT_3, 33, 6 and 4 in that order, each with the usual pair of
        // calls.
        currentLayout = itemViewHelper.addBtnContainer("比例尺", true, true, true, null);

        itemViewHelper.addDefaultCheckBox(currentLayout, "（自动比例尺）映射屏幕点", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_3), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_3);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_3);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "（自动比例尺）波动峰谷点", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_33),
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_33);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_33);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "自动比例尺转角", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_6), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_6);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_6);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "镜头信息", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_4), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_4);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_4);
                }
            }
        });
    }

    private void routeToTiananmen() {
        // Fixed destination coordinates, name and point id. When FLAG_BIT_34, the POI encryption
        // toggle, is set, the same id string is also set as the encrypted point id.
        double latitude = 39.90960456049752;
        double longitude = 118.3972282409668;

        NaviRouteNode destPoi = new NaviRouteNode(latitude, longitude);
        destPoi.setPointName("天安门");
        destPoi.setPointId("1197828778143797468");
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_34)) {
            destPoi.setEncryptedPointId("1197828778143797468");
        }
        // Copies the POI node of every current waypoint, skipping null entries and waypoints
        // without one, so the new route keeps the existing via points in their order.
        List<NaviWayPoint> wayList = Navigator.getInstance().getCommonData().getWayPoints();
        List<NaviRouteNode> passList = new ArrayList<>();
        for (int i = 0; i < com.meituan.sankuai.navisdk.utils.ListUtils.listSize(wayList); i++) {
            NaviWayPoint naviWayPoint = com.meituan.sankuai.navisdk.utils.ListUtils.getListElement(wayList, i);
            if (naviWayPoint != null && naviWayPoint.getNaviPoiWayPoint() != null) {
                passList.add(naviWayPoint.getNaviPoiWayPoint());
            }
        }
        // Riding options built with 0, then passed to calculateRoute with the destination and the
        // via list.
        CalcRouteOptions route = CalcRouteOptions.forRiding(0);
        Navigator.getInstance().calculateRoute(destPoi, passList, route);
    }

    private void routeToSohoT2() {
        // Same steps as routeToTiananmen with a different fixed destination and id; the two
        // methods are kept in step by hand.
        double latitude = 39.997348;
        double longitude = 118.480073;

        NaviRouteNode destPoi = new NaviRouteNode(latitude, longitude);
        destPoi.setPointName("望京SOHO-T2");
        destPoi.setPointId("1197828619192250644");
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_34)) {
            destPoi.setEncryptedPointId("1197828619192250644");
        }
        List<NaviWayPoint> wayList = Navigator.getInstance().getCommonData().getWayPoints();
        List<NaviRouteNode> passList = new ArrayList<>();
        for (int i = 0; i < com.meituan.sankuai.navisdk.utils.ListUtils.listSize(wayList); i++) {
            NaviWayPoint naviWayPoint = com.meituan.sankuai.navisdk.utils.ListUtils.getListElement(wayList, i);
            if (naviWayPoint != null && naviWayPoint.getNaviPoiWayPoint() != null) {
                passList.add(naviWayPoint.getNaviPoiWayPoint());
            }
        }
        CalcRouteOptions route = CalcRouteOptions.forRiding(0);
        Navigator.getInstance().calculateRoute(destPoi, passList, route);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    @NonNull
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public TestConfigDialog(@NonNull Context context, int themeResId) {
        // Same as the one-argument constructor with a caller-chosen theme; every constructor sets
        // the context field because the builders read it.
        super(context, themeResId);
        this.context = context;
    }

    protected TestConfigDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // Passes cancel behavior and listener to Dialog, which then uses its default theme instead
        // of the test style.
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because bindDismissButton and the builders look their
        // views up in it; serviceUrlHelper, created next, must also exist before the sections are
        // built.
        setContentView(DebugResourceProxy.LayoutId.mtnv_dialog_test);

        // 初始化服务URL辅助类
        serviceUrlHelper = new ServiceUrlHelper(this);
        adjustWindowSize();
        try {
            // When navigation has no app context yet, it is initialized with the application
            // context and the playback storage is set up, before any section queries Navigator.
            if (NaviInit.getAppContext() == null) {
                Context ctx = getContext().getApplicationContext();
                NaviInit.init(ctx);
                PlaybackStorage storage = PlaybackStorage.getInstance(ctx);
                storage.init4(ctx);
            }
            bindDismissButton();
        } catch (Throwable ex) {
            LoganProxy.w("Shadow-MtNavi-TestConfigDialog onCreate() called with: e = [" + ex.getMessage() + "]", 3);
            ex.printStackTrace();
        }
    }

    private String getSoDownloadStatus() {
        // Queries Navigator with the stored context; the two strings are the texts the TBT status
        // line shows.
        boolean so_downloaded = Navigator.getInstance().isSoDownloaded(context);
        return so_downloaded ? "下载完成" : "未下载";
    }
    /**
     * 构建服务URL配置区域
     */
    private void buildServiceUrlSection() {
        // Draws into currentLayout as left by the previous builder instead of opening its own
        // container, so it must follow a builder; in both buildSections and addNaviConfigDebug
        // that is buildEnvSection.
        serviceUrlHelper.buildView(currentLayout, itemViewHelper);
    }

    /**
     * 版本信息区域
     */
    private void buildVersionSection() {
        // Two containers, version info first and then the dynamic-package listing, each holding
        // one text view built with size -1.
        currentLayout = itemViewHelper.addBtnContainer("版本信息", true, true, true, null);
        itemViewHelper.addTextView(currentLayout, getVersionInfo(), -1);
        currentLayout = itemViewHelper.addBtnContainer("动态化信息", true, true, true, null);
        itemViewHelper.addTextView(currentLayout, getDynamicInfo(), -1);
    }

    /**
     * 版本信息
     */
    private String getVersionInfo() {
        // versionName stays null, and prints as null, when the stored context is missing or the
        // package lookup fails.
        String versionName = null;
        Context context = this.context;
        if (context != null) {
            context = context.getApplicationContext();
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
                Log.e("TestConfigDialog", "init: ", e);
            }
        }
        // The rest mixes fixed text with BuildConfig.VERSION_CODE, Logan's incremental-upload flag
        // and the version info serialized as JSON.
        return "APP版本号：" + versionName + "\nSDK版本：5.7.200.1.4\nSDK版本号：" + BuildConfig.VERSION_CODE
                + "\n构建时间：2025-10-24 10:41\nGitVersion：98f570b"
                + "\nLogan分片：" + Logan.isEnableIncrementalUpload() + "\nVersionInfo：" + GsonUtil.toJson(new VersionInfoPlayBack())
                + "\n网络读写超时时间(秒)： 25";
    }

    /**
     * 动态信息
     */
    private String getDynamicInfo() {
        // Lists each entry of the dynamic directory as its name, a colon and a newline, then each
        // file inside it on its own line, then a blank line. No newline follows the header, so one
        // folder a holding x gives 动态化信息:a:\nx\n\n.
        StringBuilder builder = new StringBuilder();
        builder.append("动态化信息:");
        File dir = DynamicUtil.getDivaDir(context);
        File[] subdirs = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; then only the header,
        // or for a plain entry only its name and colon, is written.
        if (subdirs != null) {
            for (File subdir : subdirs) {
                builder.append(subdir.getName());
                builder.append(":");
                builder.append("\n");
                File[] files = subdir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        builder.append(file.getName());
                        builder.append("\n");
                    }
                }
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Horn状态信息
     */
    private String getHornStatus() {
        // A header line plus one entry, the business config's mt_navi_force_no_proxy value.
        StringBuilder builder = new StringBuilder();

        // Horn状态信息
        builder.append("Horn状态:\n");
        builder.append("force_no_proxy(外部代理失效):").append(Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_force_no_proxy);
        return builder.toString();
    }

    /**
     * 算路调试区域 - 调试算路链路
     */
    private void buildRouteCalcSection() {

        currentLayout = itemViewHelper.addBtnContainer("算路", true, true, true, null);

        itemViewHelper.addTextView(currentLayout, "首算回调延迟/ms", 20);
        // Integer keyboard; the hint shows the current NavigateDebugger.debugFlags value, which is
        // the value a typed number replaces.
        EditText speedEditText = itemViewHelper.addEditText(currentLayout);
        speedEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        NaviDebugViewHelper.flexLineWrap(speedEditText);
        speedEditText.setHint(String.valueOf(NavigateDebugger.debugFlags));
        speedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // A lone dot, empty text and negatives are ignored; each other edit stores the
                // partial number as is, so typing 250 stores 2, then 25, then 250.
                if (content.trim().equals(".")) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                long scaleRatio = Long.parseLong(content);
                if (scaleRatio < 0) {
                    return;
                }
                NavigateDebugger.debugFlags = scaleRatio;
            }
        });
    }

    /**
     * 偏航测试
     */
    private void buildYawSection() {


        currentLayout = itemViewHelper.addBtnContainer("偏航测试", true, true, true, null);

        // Initial state is the literal false; only the listener touches singleYawSwitch, while the
        // next box reads its stored value.
        itemViewHelper.addDefaultCheckBox(currentLayout, "单次偏航测试", false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("singleYawSwitch", isChecked);
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "频繁偏航测试", SettingStorage.getBooleanSetting("alwaysYawSwitch", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("alwaysYawSwitch", isChecked);
            }
        });
    }

    /**
     * 矢量大图配置区域
     */
    private void buildVectorSection() {



        currentLayout = itemViewHelper.addBtnContainer("矢量大图", true, true, true, null);

        // Initial state comes from the global settings' vector cross switch, and a change goes to
        // the debugger's setSimulationEnabled.
        itemViewHelper.addDefaultCheckBox(currentLayout, "矢量大图开关", Navigator.getInstance().getGlobalSettings().getNaviVectorCrossSwitch(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Navigator.getInstance().getDebugger().setSimulationEnabled(isChecked);
            }
        });

        // FLAG_BIT_14 with the usual pair of calls.
        itemViewHelper.addDefaultCheckBox(currentLayout, "矢量大图耗时", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_14), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_14);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_14);
                }
            }
        });

        // need_disable_cross is only stored here.
        itemViewHelper.addDefaultCheckBox(currentLayout, "关闭大图Option", SettingStorage.getBooleanSetting("need_disable_cross", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStorage.setBooleanSetting("need_disable_cross", isChecked);
            }
        });
    }

    /**
     * 可视化配置区域
     */
    private void buildVisualSection() {


        currentLayout = itemViewHelper.addBtnContainer("可视化配置", true, true, true, null);

        // Five flag boxes, FLAG_BIT_19, 20, 21, 29 and 9, followed by two buttons that recalculate
        // the route to fixed destinations.
        itemViewHelper.addDefaultCheckBox(currentLayout, "屏蔽播报模式持久化", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_19), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_19);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_19);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "屏蔽视角模式持久化", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_20), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_20);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_20);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "罗盘异色提示角度信息", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_21), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_21);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_21);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "在导航demo显示顶部eta面板", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_29), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_29);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_29);
                }
            }
        });

        itemViewHelper.addDefaultCheckBox(currentLayout, "导航页NaviPage销毁，不自动结束导航", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_9), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_9);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_9);
                }
            }
        });

        // 终点修改为天安门
        itemViewHelper.addDefaultButton(currentLayout, "修改导航终点", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToTiananmen();
            }
        });
        // 终点修改为望京SOHO-T2
        itemViewHelper.addDefaultButton(currentLayout, "修改POI导航终点", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToSohoT2();
            }
        });

    }

    /**
     * 气泡/避让边界配置区域
     */
    private void buildBubbleSection() {

        currentLayout = itemViewHelper.addBtnContainer("气泡/避让边界", true, true, true, null);

        // Every box in this section follows the numbered-flag pattern; the one for FLAG_BIT_18
        // also calls setDebugEnabled.
        itemViewHelper.addDefaultCheckBox(currentLayout, "通用debug工具", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_25);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_25);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "监控布局变化", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_23), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_23);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_23);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "绘制抽稀后主路点", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_24), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_24);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_24);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "拥堵气泡避让边界", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_7), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_7);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_7);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "全览避让边界", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_10), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_10);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_10);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "备选路线气泡避让边界", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_12), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_12);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_12);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "增加MapView边界", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_18), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_18);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_18);
                }
                // Runs on both check and uncheck, after the flag call, passing the new state.
                Navigator.getInstance().getDebugger().setDebugEnabled(isChecked);
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "多路线气泡补点后", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_32), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_32);
                    } else {
                        Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_32);
                    }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "路名气泡补点", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_26), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_26);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_26);
                }
            }
        });
        itemViewHelper.addDefaultCheckBox(currentLayout, "路名气泡碰撞区", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_27), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_27);
                } else {
                    Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_27);
                }
            }
        });
    }

    /**
     * The float panel's groups of this dialog's sections, built by the same builders on the
     * panel's helper, in the order the panel adds them.
     */
    public static void addNaviConfigDebug(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // The builders run on a dialog that is never shown and write into the given helper; this
        // group ends with buildServiceUrlSection after buildEnvSection, the same pairing
        // buildSections keeps.
        TestConfigDialog d = on(helper);
        d.buildDebugButtons(); d.buildCityIdSection(); d.buildMockNaviSection(); d.buildLogSection(); d.buildTbtSection();
        d.buildEnvSection(); d.buildServiceUrlSection();
    }

    public static void addRouteConfigDebug(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // Route drawing, route calculation, yaw and alternate-route sections on one throwaway
        // dialog.
        TestConfigDialog d = on(helper);
        d.buildRouteDrawSection(); d.buildRouteCalcSection(); d.buildYawSection(); d.buildAlternateRouteSection();
    }

    public static void addViewConfigDebug(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // Location drawing, bubble bounds, marker and visual sections on one throwaway dialog.
        TestConfigDialog d = on(helper);
        d.buildLocationSection(); d.buildBubbleSection(); d.buildMarkerSection(); d.buildVisualSection();
    }

    public static void addMapConfigDebug(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // Scale, vector cross and vector style sections; the style fields and radios land in the
        // throwaway dialog's fields.
        TestConfigDialog d = on(helper);
        d.buildScaleSection(); d.buildVectorSection(); d.buildVectorStyleSection();
    }

    public static void addExtraConfigDebug(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // The static groups need no dialog; one is created only for the version section at the
        // end.
        addTtsTestBtns(helper); addMscTtsTestBtns(helper); addTtsDowngradeTestBtns(helper);
        addInitLifeTestButton(helper); addCrossUploadTestBtns(helper);
        on(helper).buildVersionSection();
    }

    /** A dialog that is never shown, whose builders draw into the given helper's container. */
    private static TestConfigDialog on(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper) {
        // onCreate never runs for this dialog, so the two fields it would set, itemViewHelper and
        // serviceUrlHelper, are assigned here; currentLayout stays null until the first builder
        // opens a container.
        TestConfigDialog d = new TestConfigDialog(helper.getContainer().getContext());
        d.itemViewHelper = helper;
        d.serviceUrlHelper = new ServiceUrlHelper(d);
        return d;
    }

    /**
     * 封装的异常捕获调试方法
     */
    public static void addInitLifeTestButton(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper) {
        // Opens its own container on the given helper, so it works both inside the dialog and on
        // external panels.
        FlexboxLayout anchorContainer = andyItemViewHelper.addBtnContainer("异常捕获相关调试", false, true, true, null);
        andyItemViewHelper.addDefaultButton(anchorContainer, "1 注册 Snare registerCrashCallback", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and remove both pass the one static crashCallback, so remove matches
                // what register added.
                SnareProxy.getInstance().registerCrashCallback(crashCallback);
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "1 移除 Snare removeCrashCallback", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnareProxy.getInstance().removeCrashCallback(crashCallback);
            }
        });

        // A one-element array so the install and restore listeners share the saved handler; it is
        // local to this call, so each built group keeps its own copy.
        final Thread.UncaughtExceptionHandler[] defaultHandler = new Thread.UncaughtExceptionHandler[1];
        andyItemViewHelper.addDefaultButton(anchorContainer, "2 Thread.setDefaultUncaughtExceptionHandler", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler in place at the first click is saved for restore. Each new handler
                // logs the exception and then passes it on to the handler it replaced.
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                if (defaultHandler[0] == null) {
                    defaultHandler[0] = previous;
                }
                // Repeated clicks stack wrappers: after three clicks an uncaught exception is
                // logged three times before it reaches the handler that was in place first.
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                        LoganProxy.w("Shadow-MtNavi-TestConfigDialoguncaughtException() called with: t = [" + t + "], e = [" + e + "]", 3);
                        previous.uncaughtException(t, e);
                    }
                });
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "2 restore DefaultUncaughtExceptionHandler", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the handler saved at the first click, dropping every stacked wrapper
                // at once.
                if (defaultHandler[0] != null) {
                    Thread.setDefaultUncaughtExceptionHandler(defaultHandler[0]);
                }
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "3 启动 ExceptionMonitor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 创建自定义处理器列表
                    ArrayList<ExceptionMonitor.RuleHandler> handlers = new ArrayList<>();

                    // 添加自定义处理规则
                    handlers.add(new ExceptionMonitor.RuleHandler(
                            "", // 匹配所有异常
                            new ExceptionMonitor.CustomExceptionHandler("测试异常捕获 TestConfigDialog") {
                                @Override
                                public void handleException(Throwable throwable) {
                                    super.handleException(throwable);
                                    LoganProxy.w("Shadow-MtNavi-TestConfigDialog handleException() called with: e = ["+throwable+"]", 3);
                                }
                            }
                    ));

                    // 初始化并启动监控
                    ExceptionMonitor.getInstance().initialize(handlers);
                    // initialize receives the handler list before startMonitoring is called.
                    ExceptionMonitor.getInstance().startMonitoring();

                } catch (Throwable e) {
                    // On failure the cause is logged and, when the button is a TextView, its own
                    // label is replaced by the error message.
                    LogUtils.logWithThrowable(TAG, "ExceptionMonitor init error", e);
                    if (v instanceof TextView) {
                        ((TextView) v).setText("ExceptionMonitor init error: " + e.getMessage());
                    }
                }
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "3 停止 ExceptionMonitor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<ExceptionMonitor.RuleHandler> handlers = new ArrayList<>();
                    ExceptionMonitor.getInstance().stopMonitoring();

                } catch (Throwable e) {
                    if (v instanceof TextView) {
                        ((TextView) v).setText("ExceptionMonitor init error: " + e.getMessage());
                    }
                }
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "测试 java 除0错误", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division by zero throws ArithmeticException while the log string is
                // being built, so nothing is logged and the exception leaves the click handler.
                int x = 5;
                int y = 0;
                LogUtils.logInfo(TAG, "测试crash,方便验证crash场景" + x / y);
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "制造java崩溃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thrown on the UI thread from the click handler, so it reaches the default
                // uncaught exception handler, including any wrapper installed above.
                throw new RuntimeException("Mt Navi SDK Test Crash!!!");
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "制造JNI崩溃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The native crash is produced by the debugger's testJniCrash.
                Navigator.getInstance().getDebugger().testJniCrash();
            }
        });
    }

    /**
     * 封装的骑手高频路口轨迹采集 CrossroadUploadManager 调试方法
     */
    public static void addCrossUploadTestBtns(final com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper) {
        // The whole group is built inside one try block; a Throwable while building is logged with
        // the helper, and buttons added before it stay.
        try {
            FlexboxLayout anchorContainer = andyItemViewHelper.addBtnContainer("骑手高频路口轨迹采集 CrossroadUploadManager 调试", false, true, true, null);
            // The container's title view serves as the status display; each button that acts on
            // the manager rewrites it with getStatus().
            final TextView titleView = com.sankuai.andyutil.viewutil.java.AndyItemViewHelper.findTitleView(anchorContainer);
            andyItemViewHelper.addDefaultButton(anchorContainer, "刷新状态", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    String status = instance.getStatus();
                    titleView.setText(status);
                }
            });

            // Reads and sets Pike's test environment flag directly, with no storage.
            andyItemViewHelper.addDefaultCheckBox(anchorContainer, "pike 使用测试通道", PikeGlobal.isTestEnv(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PikeGlobal.setTestEnv(isChecked);
                }
            });

            // Only stored under upload_cross_loc_for_crowdsource for other code to read.
            andyItemViewHelper.addDefaultCheckBox(anchorContainer, "无视horn 开启骑手高频路口轨迹采集\npike 使用测试通道（SP）", SettingStorage.getBooleanSetting(
                    "upload_cross_loc_for_crowdsource", false),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SettingStorage.setBooleanSetting("upload_cross_loc_for_crowdsource", isChecked);
                        }
                    });

            andyItemViewHelper.addDefaultButton(anchorContainer, "pike init (仅用于排查配送未初始化的问题)", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Initializes Pike with AppProxy's context and TokenHolder's app id; the
                        // union id callback answers with the device UUID taken from the title
                        // view's application context. Errors are only printed.
                        Context context = AppProxy.getContext();
                        PikeGlobal.init(context, TokenHolder.getAppId(), new PikeGlobal.UnionIdCallback() {
                            @Override
                            public String unionId() {
                                return DeviceInfoUtil.getUuid(titleView.getContext().getApplicationContext());
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "配置 enabled", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // A fresh UploadConfig with queue size 20 and enabled true; fields not set
                    // here keep their defaults, and the new status is shown right after.
                    CrossroadUploadManager.UploadConfig config = new CrossroadUploadManager.UploadConfig();
                    config.maxQueueSize = 20;
                    config.enabled = true;
                    instance.updateConfig(config);
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(v.getContext(), "已更新上传配置");
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "配置 disabled", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // Same as the enabled button except that enabled is false.
                    CrossroadUploadManager.UploadConfig config = new CrossroadUploadManager.UploadConfig();
                    config.maxQueueSize = 20;
                    config.enabled = false;
                    instance.updateConfig(config);
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(v.getContext(), "已更新上传配置");
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "start", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // Starts the manager, then shows its status and a toast.
                    instance.start();
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(v.getContext(), "已启动高频路口数据上传服务");
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "stop", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // Stops the manager, then shows its status and a toast.
                    instance.stop();
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(v.getContext(), "已停止高频路口数据上传服务");
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "清空上传队列", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // Calls reset, which the label describes as clearing the upload queue.
                    instance.reset();
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(v.getContext(), "已清空上传队列");
                }
            });

            andyItemViewHelper.addDefaultButton(anchorContainer, "测试数据", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrossroadUploadManager instance = CrossroadUploadManager.getInstance();
                    // The payload is the bytes of a string with a millisecond-timestamp id,
                    // encoded with the platform default charset; the toast uses the top activity
                    // as its context.
                    String testId = "test_" + System.currentTimeMillis();
                    byte[] dataBytes = ("Test data " + testId).getBytes();
                    CrossroadUploadManager.DataPack dataPack = new CrossroadUploadManager.DataPack(dataBytes);
                    instance.submit(dataPack);
                    String status = instance.getStatus();
                    titleView.setText(status);
                    ToastUtil.toast2(ActivityManager.getTopActivity(), "已提交测试数据: " + testId);
                }
            });
        } catch (Throwable th) {
            LogUtils.logFormatted(TAG, "addCrossUploadTestBtns() called with: viewHelper = [" + andyItemViewHelper + "]", th);
        }

    }

    /**
     * 封装的MSC TTS 调试方法
     */
    public static void addMscTtsTestBtns(final com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper) {
        try {
            // Any Throwable, including missing classes, is caught and logged, so the panel builds
            // without this group.
            MscNaviDebugHelper.addMscTestBtns(andyItemViewHelper.getContainer(), andyItemViewHelper.getInflater());
        } catch (Throwable th) {
            LogUtils.logFormatted(TAG, "addMscTtsTestBtns() abort, has no debug env", th);
        }
    }

    /**
     * 封装的骑手配送环境配置方法
     */
    public static void buildDispatchEnvButtons(final com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper, FlexboxLayout anchorContainer) {

        // Takes the container as a parameter, so the boxes join whichever section calls it; all
        // three use the tag pattern with their own ride_driver_app_env tags.
        andyItemViewHelper.addDefaultCheckBox(anchorContainer, "配送环境", Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("ride_driver_app_env");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("ride_driver_app_env");
                }
            }
        });

        andyItemViewHelper.addDefaultCheckBox(anchorContainer, "配送环境 segment debug color", Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env_segment_debug_color"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("ride_driver_app_env_segment_debug_color");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("ride_driver_app_env_segment_debug_color");
                }
            }
        });

        andyItemViewHelper.addDefaultCheckBox(anchorContainer, "配送环境 数据mock", Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env_mock_data"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Navigator.getInstance().getDebugger().setDebugPath("ride_driver_app_env_mock_data");
                } else {
                    Navigator.getInstance().getDebugger().setUuid("ride_driver_app_env_mock_data");
                }
            }
        });
    }

    /**
     * 封装的TTS异常捕获降级调试方法
     *
     * @param andyItemViewHelper 视图助手
     */
    public static void addTtsDowngradeTestBtns(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper) {
        FlexboxLayout anchorContainer = andyItemViewHelper.addBtnContainer("TTS异常捕获降级相关调试", false, true, true, null);
        // The title view can be null; the status button checks before writing to it.
        final TextView titleView = com.sankuai.andyutil.viewutil.java.AndyItemViewHelper.findTitleView(anchorContainer);

        // 检查TTS降级状态
        andyItemViewHelper.addDefaultButton(anchorContainer, "检查 EmbedTTS 降级状态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All downgrade buttons use the key sp_key_embed_tts_downgrade_deadline, the same
                // key the TTS group uses.
                boolean isDowngraded = MtNaviDowngradeManager.isDowngraded("sp_key_embed_tts_downgrade_deadline");
                String status = isDowngraded ? "EmbedTTS 处于降级状态" : "EmbedTTS 未处于降级状态";
                ToastUtil.toast2(v.getContext(), status);

                // 更新UI显示状态
                if (titleView != null) {
                    titleView.setText(status);
                }
            }
        });

        // 触发TTS降级
        andyItemViewHelper.addDefaultButton(anchorContainer, "设置 EmbedTTS 降级状态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the downgrade with 1000000L and shows no toast.
                MtNaviDowngradeManager.setDowngrade("sp_key_embed_tts_downgrade_deadline", 1000000L);
            }
        });

        // 清除降级状态
        andyItemViewHelper.addDefaultButton(anchorContainer, "清除 EmbedTTS 降级状态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtNaviDowngradeManager.clearDowngrade("sp_key_embed_tts_downgrade_deadline");
                ToastUtil.toast2(v.getContext(), "已清除 EmbedTTS 降级状态");
            }
        });

        andyItemViewHelper.addDefaultButton(anchorContainer, "模拟 EmbedTTS 初始化异常", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws a RuntimeException whose message names the EmbedTTS init method and whose
                // getStackTrace returns six fixed frames, so code reading the message or
                // getStackTrace sees an EmbedTTS init failure wherever the click occurs. The last
                // frame uses line -2, which StackTraceElement treats as a native method.
                throw new RuntimeException("com.meituan.ai.speech.embedtts.engine.EmbedTTS.initTtsEngine") {
                    @Override
                    public StackTraceElement[] getStackTrace() {
                        StackTraceElement[] objects = new StackTraceElement[6];
                        objects[0] = new StackTraceElement("java.lang.Thread", "run", "Thread.java", 920);
                        objects[1] = new StackTraceElement("com.sankuai.android.jarvis.JarvisThreadPoolImpl$Worker", "run", "SourceFile", 14);
                        objects[2] = new StackTraceElement("com.sankuai.android.jarvis.JarvisRunnableProxy", "run", "SourceFile", 18);
                        objects[3] = new StackTraceElement("com.meituan.ai.speech.embedtts.TTSManager$1", "run", "TTSManager.java", 123);
                        objects[4] = new StackTraceElement("com.meituan.ai.speech.embedtts.engine.EmbedTTS", "init", "EmbedTTS.java", 35);
                        objects[5] = new StackTraceElement("com.meituan.ai.speech.embedtts.engine.EmbedTTS", "initTtsEngine", "Native Method", -2);
                        return objects;
                    }
                };
            }
        });

    }

    /**
     * 封装的TTS相关调试方法
     *
     * @param andyItemViewHelper 视图助手
     */
    public static void addTtsTestBtns(com.sankuai.andyutil.viewutil.java.AndyItemViewHelper andyItemViewHelper) {
        FlexboxLayout anchorContainer = andyItemViewHelper.addBtnContainer("TTS相关调试", false, true, true, null);
        // The title view can be null; both status writes below check it first.
        final TextView titleView = com.sankuai.andyutil.viewutil.java.AndyItemViewHelper.findTitleView(anchorContainer);

        // 检查TTS降级状态
        andyItemViewHelper.addDefaultButton(anchorContainer, "检查 TTS 状态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same downgrade check as in the downgrade group.
                boolean isDowngraded = MtNaviDowngradeManager.isDowngraded("sp_key_embed_tts_downgrade_deadline");
                String status = isDowngraded ? "EmbedTTS 处于降级状态" : "EmbedTTS 未处于降级状态";
                ToastUtil.toast2(v.getContext(), status);

                // 更新UI显示状态
                if (titleView != null) {
                    titleView.setText(status);
                }
            }
        });

        // 显示当前TTS管理器
        andyItemViewHelper.addDefaultButton(anchorContainer, "显示当前TTS管理器", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITtsManager currentTtsManager = null;
                OldTtsManager oldTtsManager = null;
                FuseTtsManager fuseTtsManager = null;
                OnlineTtsManager onlineTtsManager = null;

                // 获取当前使用的TTS管理器
                INavigateDebugger navigate = Navigator.getInstance().getDebugger();
                // Works only when the debugger is a NavigateDebugger, since the CallManager comes
                // from it; otherwise the click does nothing at all.
                if (navigate instanceof NavigateDebugger) {
                    CallManager callManager = ((NavigateDebugger) navigate).getCallManager();

                    // Only selectTtsManager is guarded; a failure there leaves the current manager
                    // shown as 无.
                    try {
                        // 通过TtsManager选择当前使用的管理器
                        TtsManager ttsManager = callManager.get(TtsManager.class);
                        if (ttsManager != null) {
                            currentTtsManager = ttsManager.selectTtsManager();
                        }
                    } catch (Exception e) {
                        LoganProxy.w("Shadow-MtNavi-TestConfigDialog 获取当前TTS管理器失败: " + e.getMessage(), 3);
                    }

                    // 获取各个TTS管理器实例
                    oldTtsManager = callManager.get(OldTtsManager.class);
                    fuseTtsManager = callManager.get(FuseTtsManager.class);
                    onlineTtsManager = callManager.get(OnlineTtsManager.class);
                    StringBuilder status = new StringBuilder();
                    status.append("当前TTS状态:\n").append("当前使用: ").append(currentTtsManager != null ? currentTtsManager.getClass().getSimpleName() : "无").append("\n").append("OldTtsManager: ").append(oldTtsManager != null ? (oldTtsManager.isAvailable() ? "可用" : "不可用") : "无").append("\n").append("FuseTtsManager: ").append(fuseTtsManager != null ? (fuseTtsManager.isAvailable() ? "可用" : "不可用") : "无").append("\n").append("OnlineTtsManager: ").append(onlineTtsManager != null ? (onlineTtsManager.isAvailable() ? "可用" : "不可用") : "无").append("\n");

                    // The cloud part lists the two TTS switches, the downgrade state and
                    // PresetHornManager's TTS type.
                    HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
                    status.append("\n云端配置:\n").append("mt_navi_tts_fuse: ").append(businessConfig.mt_navi_tts_fuse).append("\n").append("mt_navi_tts_online: ").append(businessConfig.mt_navi_tts_online).append("\n").append("EmbedTTS降级状态: ").append(MtNaviDowngradeManager.isDowngraded("sp_key_embed_tts_downgrade_deadline")).append("\n").append("TTS类型: ").append(PresetHornManager.getTtsType()).append("\n");

                    // 更新UI显示状态
                    if (titleView != null) {
                        titleView.setText(status.toString());
                    }
                    ToastUtil.toast2(v.getContext(), "已更新TTS状态信息");
                }
            }
        });

        // 强制使用FuseTTS
        andyItemViewHelper.addDefaultButton(anchorContainer, "强制使用FuseTTS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The force buttons write the in-memory business config switches: fuse true and
                // online false here, with the downgrade cleared.
                HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
                businessConfig.mt_navi_tts_fuse = true;
                businessConfig.mt_navi_tts_online = false;
                MtNaviDowngradeManager.clearDowngrade("sp_key_embed_tts_downgrade_deadline"); // Clear downgrade flag
                ToastUtil.toast2(v.getContext(), "已设置强制使用FuseTTS");
            }
        });

        // 强制使用EmbedTTS
        andyItemViewHelper.addDefaultButton(anchorContainer, "强制使用EmbedTTS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
                // Both switches false, with the downgrade cleared.
                businessConfig.mt_navi_tts_fuse = false;
                businessConfig.mt_navi_tts_online = false;
                MtNaviDowngradeManager.clearDowngrade("sp_key_embed_tts_downgrade_deadline"); // Clear downgrade flag
                // 通过反射修改PresetHornManager中的sTtsType，使其与强制使用EmbedTTS一致
                try {
                    Field sTtsTypeField = PresetHornManager.class.getDeclaredField("sTtsType");
                    sTtsTypeField.setAccessible(true);
                    // The field is static, so the receiver is null; an exception such as a missing
                    // field is logged and the toast is still shown.
                    sTtsTypeField.set(null, 0);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-TestConfigDialog 设置TTS类型失败: " + e.getMessage(), 3);
                }
                ToastUtil.toast2(v.getContext(), "已设置强制使用EmbedTTS");
            }
        });

        // 强制使用OnlineTTS
        andyItemViewHelper.addDefaultButton(anchorContainer, "强制使用OnlineTTS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
                businessConfig.mt_navi_tts_fuse = false;
                // Online on, fuse off, and the EmbedTTS downgrade set with 1000000L.
                businessConfig.mt_navi_tts_online = true;
                MtNaviDowngradeManager.setDowngrade("sp_key_embed_tts_downgrade_deadline", 1000000L); // Set downgrade flag
                ToastUtil.toast2(v.getContext(), "已设置强制使用OnlineTTS");
            }
        });

        // horn 全启用
        andyItemViewHelper.addDefaultButton(anchorContainer, "horn全启用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
                // Both switches on, downgrade cleared.
                businessConfig.mt_navi_tts_fuse = true;
                businessConfig.mt_navi_tts_online = true;
                MtNaviDowngradeManager.clearDowngrade("sp_key_embed_tts_downgrade_deadline"); // Clear downgrade flag
                ToastUtil.toast2(v.getContext(), "已horn全启用");
            }
        });

        // 测试TTS播报
        andyItemViewHelper.addDefaultButton(anchorContainer, "测试TTS播报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INavigateDebugger debugger = Navigator.getInstance().getDebugger();
                // The debugger is null-checked, then the same clearDebugState call as the
                // debug-buttons TTS button is made.
                if (debugger != null) {
                    debugger.clearDebugState();
                    ToastUtil.toast2(v.getContext(), "已触发TTS测试播报");
                }
            }
        });
    }
}
