/*
 * Settings dialog that edits process-wide map configuration held in public static fields.
 * initViews, run from onCreate, binds each control to a listener that writes its static field as
 * soon as the user changes it. show refreshes the controls from the statics, and
 * onDetachedFromWindow commits the typed frame-rate limit. Because the values live in statics,
 * they outlast each dialog instance. The dialog can also clear the on-disk map cache through a
 * reflective call into the render library, and it shows the total size of the cache database
 * files.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.R;
import com.sankuai.meituan.mapsdk.mapcore.StorageHelper;
import com.sankuai.meituan.mapsdk.maps.model.MTMapEnv;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 地图设置界面
 */
public class ConfigDialog extends Dialog {

    public static boolean customizeEnabled;
    /**
     * Index into the spinner items: 0 MapView, 1 TextureView, 2 MapRenderLayer.
     */
    public static int mapViewType;
    // 3：美团地图，1：腾讯地图
    public static int mapType = 3;
    public static MTMapEnv netEnv = MTMapEnv.RELEASE;
    public static String mapStyle = "";
    /**
     * Replaced only when the dialog is detached and the field holds a parseable integer.
     */
    public static int maxFps = 60;

    private Activity activity;
    private TextView memCacheInfoTV;
    private TextView clearMemCacheTV;
    private EditText mapStyleET;
    private RadioButton meituanMapRB, tencentMapRB;
    private RadioButton stageRB, releaseRB;
    private LinearLayout netEnvLayout, customizeLayout;
    private EditText maxFpsET;
    private RelativeLayout mapStyleLayout;
    private Spinner mapViewSpinner;
    private Switch customizeSwitch;

    /**
     * Resolved lazily on first use and then reused; its parent directory is scanned when computing
     * the cache size.
     */
    private File mapDbFile;

    public ConfigDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate during the first show(), so the views exist by the time show()
        // calls updateViews.
        setContentView(R.layout.mapsdk_dialog_config);
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(true);

        customizeSwitch = findViewById(R.id.customizeSwitch);
        customizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customizeEnabled = isChecked;
                // The layouts touched by these listeners are looked up only after the listeners
                // are registered, so a callback fired earlier must tolerate null.
                if (customizeLayout != null) {
                    customizeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
        });
        customizeLayout = findViewById(R.id.customizeMapLayout);

        mapViewSpinner = findViewById(R.id.mapViewSpinner);
        // Spinner positions are stored directly as mapViewType, so the array order is part of the
        // saved value.
        String[] mapViewSpinnerArr = new String[]{"MapView", "TextureView", "MapRenderLayer"};
        ArrayAdapter<String> ad = new ArrayAdapter<>(activity, R.layout.mapsdk_item_simple_spinner, mapViewSpinnerArr);
        mapViewSpinner.setAdapter(ad);
        mapViewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mapViewType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        meituanMapRB = findViewById(R.id.meituanMapRB);
        tencentMapRB = findViewById(R.id.tencentMapRB);
        RadioGroup mapTypeRG = findViewById(R.id.mapTypeRG);
        mapTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.meituanMapRB) {
                    mapType = 3;
                } else if (checkedId == R.id.tencentMapRB) {
                    mapType = 1;
                }

                // Environment and style controls apply only to map type 3, so they are hidden when
                // type 1 is chosen.
                if (netEnvLayout != null) {
                    netEnvLayout.setVisibility(checkedId == R.id.meituanMapRB ? View.VISIBLE : View.GONE);
                }

                if (mapStyleLayout != null) {
                    mapStyleLayout.setVisibility(checkedId == R.id.meituanMapRB ? View.VISIBLE : View.GONE);
                }
            }
        });

        netEnvLayout = findViewById(R.id.netEnvLayout);
        releaseRB = findViewById(R.id.releaseRB);
        stageRB = findViewById(R.id.stageRB);
        RadioGroup netEnvRG = findViewById(R.id.netEnvRG);
        netEnvRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.releaseRB) {
                    netEnv = MTMapEnv.RELEASE;
                } else if (checkedId == R.id.stageRB) {
                    netEnv = MTMapEnv.STAGE;
                }
            }
        });

        mapStyleLayout = findViewById(R.id.mapStyleLayout);
        mapStyleET = findViewById(R.id.mapStyleET);
        mapStyleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Every edit is stored immediately, including the empty string after the field is
                // cleared.
                mapStyle = text;
            }
        });
        memCacheInfoTV = findViewById(R.id.mapMemCacheInfoTV);
        clearMemCacheTV = findViewById(R.id.clearMemCacheTV);
        clearMemCacheTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapDbFile == null) {
                    mapDbFile = StorageHelper.getFilePath(activity, "md_map.db", false);
                }
                // Clearing is attempted only when the database file exists; the size label is
                // refreshed either way.
                if (mapDbFile != null && mapDbFile.exists()) {
                    // 清理缓存
                    try {
                        Class cls = Class.forName("com.meituan.mtmap.rendersdk.NativeMap");
                        if (cls == null) {
                            return;
                        }
                        Method method = cls.getMethod("clearOfflineData", String.class);
                        if (method == null) {
                            return;
                        }
                        // clearOfflineData is called reflectively as a static method with the
                        // database path, so this class needs no compile-time link to the render
                        // library; any reflection failure is only printed.
                        method.invoke(null, mapDbFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (memCacheInfoTV != null) {
                    memCacheInfoTV.setText(getCacheSize());
                }
            }
        });

        maxFpsET = findViewById(R.id.maxFpsET);
        // The field is filled once at creation; show() does not reload it, so later changes to
        // maxFps made elsewhere are not reflected.
        maxFpsET.setText(String.valueOf(maxFps));

        findViewById(R.id.hornEditTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The view intent is limited to the app's own package so no other app handles it,
                // and FLAG_ACTIVITY_NEW_TASK is added for the launch.
                intent.setData(Uri.parse("exampleapp://www.app.example/dev/hornconfiglist"));
                intent.setPackage(activity.getApplication().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public void show() {
        // Showing a dialog on a finishing or destroyed activity fails with a bad window token, so
        // show is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 536 dp converted to pixels, and the width spans the screen.
        params.height = Utils.dpToPx(500 + 36);
        getWindow().setAttributes(params);
        updateViews();
    }

    private void updateViews() {
        // Setting checked states fires the listeners from initViews, which write the same values
        // back and bring layout visibility in line.
        customizeSwitch.setChecked(customizeEnabled);

        mapViewSpinner.setSelection(mapViewType);

        // Any mapType other than 1 selects the first radio button.
        if (mapType != 1) {
            meituanMapRB.setChecked(true);
            tencentMapRB.setChecked(false);
        } else {
            tencentMapRB.setChecked(true);
            meituanMapRB.setChecked(false);
        }

        switch (netEnv) {
            case RELEASE:
                releaseRB.setChecked(true);
                stageRB.setChecked(false);
                break;
            case STAGE:
                stageRB.setChecked(true);
                releaseRB.setChecked(false);
                break;
            // Other environment values leave both buttons as they were.
            default:
                break;
        }

        mapStyleET.setText(mapStyle);
        memCacheInfoTV.setText(getCacheSize());
    }

    @Override
    public void onDetachedFromWindow() {
        // Empty or non-numeric input leaves maxFps unchanged; zero or negative numbers are
        // accepted as typed.
        String newFps = maxFpsET.getText().toString();
        if (!TextUtils.isEmpty(newFps)) {
            try {
                int newFpsInt = Integer.parseInt(newFps);
                maxFps = newFpsInt;
            } catch (NumberFormatException e) {
            }
        }
        super.onDetachedFromWindow();
    }

    private String getCacheSize() {
        if (mapDbFile == null) {
            mapDbFile = StorageHelper.getFilePath(activity, "md_map.db", false);
        }
        File dir = mapDbFile.getParentFile();
        double bytesCount = 0;
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only names with exactly one dot count, with a stem starting with md_map and
                    // the extension db: md_map_2.db counts, md_map.db-journal and md_map.db.bak do
                    // not.
                    String[] names = file.getName().split("\\.");
                    if (names != null && names.length == 2) {
                        String fileName = names[0];
                        String ext = names[1];
                        if (fileName.startsWith("md_map") && ext.equals("db")) {
                            FileChannel fileChannel = null;
                            try {
                                fileChannel = new FileInputStream(file).getChannel();
                                // FileChannel.size gives the file length; a file that cannot be
                                // opened is printed and skipped.
                                bytesCount += fileChannel.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fileChannel != null) {
                                    try {
                                        fileChannel.close();
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String unit = "byte";
        // Each step divides by 1024 only when the value is above 1024: 3,500,000 bytes become
        // 3417.97 Kb, then 3.34 Mb, while exactly 1024 bytes stays 1024 byte.
        if (bytesCount > 1024) {
            bytesCount /= 1024;
            unit = "Kb";
        }
        if (bytesCount > 1024) {
            bytesCount /= 1024;
            unit = "Mb";
        }
        // The #.## pattern keeps at most two decimals and drops trailing zeros.
        return new DecimalFormat("#.##").format(bytesCount) + " " + unit;
    }
}
