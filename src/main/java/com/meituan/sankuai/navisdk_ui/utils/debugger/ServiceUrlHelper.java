/*
 * Builds a debug panel section for choosing the navigation server environment (online, stage or
 * test), plus an optional set, lane and smoke flag, and persists those choices. buildView adds the
 * views to a FlexboxLayout in order, restores the stored selection from SettingStorage and wires
 * the listeners. The radio listener and the reset button both go through resetFields, which wipes
 * the inputs, the stored values and the URLProvider tag and override. Edits only change the
 * in-memory customSet and customLane until saveSettings writes them and the chosen tag to
 * SettingStorage and copies the set and lane back into URLProvider. saveSettings needs buildView
 * to have run first, since it reads the buttons and the check box without null checks.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.request.URLProvider;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.util.NaviDebugViewHelper;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

public class ServiceUrlHelper {
    private final Dialog dialog;

    /**
     * These views are created by buildView and stay null until it runs, which is why the
     * visibility helpers check each one before use.
     */
    private TextView actualUrlView, currentUrlView;
    private RadioGroup radioGroup;
    private EditText customSetEdit, customLaneEdit;
    private TextView laneLabelView, setInfoView, currentUrlLabel;

    /**
     * Bound by child position in bindRadioButtons; the radio listener also adopts the selected
     * button into any of these fields that is still null. saveSettings dereferences all three
     * directly.
     */
    public RadioButton onlineButton, stageButton, testButton;
    private CheckBox smokeCheckBox;    // 冒烟回归

    /**
     * Kept in step with the two edit boxes by their text watchers; nothing is persisted until
     * saveSettings.
     */
    private String customSet, customLane;   // set，泳道

    public ServiceUrlHelper(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns every custom input to empty, both on screen and in SettingStorage, and clears
     * URLProvider.serverTag and serverOverride. Clearing the edit text also fires the text
     * watchers, so customSet and customLane become empty too. The stored change_server_tag is not
     * touched here.
     */
    private void resetFields() {
        if (customLaneEdit != null) {
            customLaneEdit.setText(null); customLaneEdit.setHint(null);
        }

        if (customSetEdit != null) {
            customSetEdit.setText(null); customSetEdit.setHint(null);
        }

        setCustomSetVisible(false); setCustomLaneVisible(false);

        if (smokeCheckBox != null) { // 冒烟回归
            smokeCheckBox.setVisibility(View.GONE);
            smokeCheckBox.setChecked(false);
        }

        SettingStorage.setBooleanSetting("sp_smoke", false);
        SettingStorage.setStringSetting("custom_set", ""); // 自定义set置空
        SettingStorage.setStringSetting("custom_lane", ""); // 自定义泳道置空

        URLProvider.serverTag = ""; URLProvider.serverOverride = "";
    }

    /**
     * Maps children by their index in the group, not by how many radio buttons came before them. A
     * non-RadioButton child at index 0 leaves onlineButton unset and does not shift stage to index
     * 0, and children past index 2 are ignored.
     */
    private void bindRadioButtons(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            if (i == 0) {
                onlineButton = (RadioButton) child;
            }
            if (i == 1) {
                stageButton = (RadioButton) child;
            }
            if (i == 2) {
                testButton = (RadioButton) child;
            }
        }
    }

    /**
     * Shows or hides the set input and its label. When shown, the label text follows the checked
     * button: stage gives the stage text and test gives the test text. Test is checked last, so it
     * wins if both were checked. With online or nothing checked, the label text is set to null,
     * which shows as empty.
     */
    private void setCustomSetVisible(boolean visible) {
        if (visible) {
            if (customSetEdit != null) {
                customSetEdit.setVisibility(View.VISIBLE);
            }
            if (setInfoView != null) {
                String info = null;
                if (stageButton != null && stageButton.isChecked()) {
                    info = "设置stage环境的set信息";
                }
                if (testButton != null && testButton.isChecked()) {
                    info = "设置test环境的set信息";
                }
                setInfoView.setText(info);
                setInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (customSetEdit != null) {
                customSetEdit.setVisibility(View.GONE);
            }
            if (setInfoView != null) {
                setInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like the set helper but for the lane input and its fixed label; the null checks let it
     * run before buildView has created these views.
     */
    private void setCustomLaneVisible(boolean visible) {
        if (visible) {
            if (customLaneEdit != null) {
                customLaneEdit.setVisibility(View.VISIBLE);
            }
            if (laneLabelView != null) {
                laneLabelView.setVisibility(View.VISIBLE);
            }
        } else {
            if (customLaneEdit != null) {
                customLaneEdit.setVisibility(View.GONE);
            }
            if (laneLabelView != null) {
                laneLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Persists the tag of the checked button; if no button is checked, the stored tag is left as
     * it was. Throws NullPointerException if called before buildView has bound the three buttons
     * and the smoke check box.
     */
    public void saveSettings() {
        if (onlineButton.isChecked()) {
            SettingStorage.setStringSetting("change_server_tag", URLProvider.PROD_TAG);
        }

        if (stageButton.isChecked()) {
            SettingStorage.setStringSetting("change_server_tag", URLProvider.STAGE_TAG);
        }

        if (testButton.isChecked()) {
            SettingStorage.setStringSetting("change_server_tag", "test");
        }

        // 冒烟回归
        if (smokeCheckBox.isChecked()) {
            SettingStorage.setBooleanSetting("sp_smoke", true);
        } else {
            SettingStorage.setBooleanSetting("sp_smoke", false);
        }
        // Writes the in-memory values, then reads them back, so URLProvider.serverTag takes the
        // set and serverOverride takes the lane. For example, set "s1" and lane "l1" give
        // serverTag "s1" and serverOverride "l1".
        SettingStorage.setStringSetting("custom_lane", customLane);
        // 自定义set
        SettingStorage.setStringSetting("custom_set", customSet);
        URLProvider.serverTag = SettingStorage.getStringSetting("custom_set", "");
        URLProvider.serverOverride = SettingStorage.getStringSetting("custom_lane", "");
    }

    /**
     * Adds the panel's views to root in display order and restores state from SettingStorage. The
     * check box is created after the radio group, so the radio listener null-checks it, and the
     * initial visibility block runs only after every input exists.
     */
    public void buildView(FlexboxLayout root, AndyItemViewHelper viewHelper) {
        TextView titleLabel = viewHelper.addTextView(root, "--------导航URL环境切换--------", 20.0f);
        titleLabel.setMaxLines(1);
        NaviDebugViewHelper.flexLineWrap(titleLabel);

        TextView actualUrlTitle = viewHelper.addTextView(root, "实际使用URL:", 20.0f);
        actualUrlTitle.setTextColor(Color.RED);
        actualUrlTitle.setTypeface(null, Typeface.BOLD);
        // Shows URLProvider.baseUrl, the URL in use now, while currentUrlView below shows the URL
        // of the clicked option.
        actualUrlView = viewHelper.addTextView(root, URLProvider.baseUrl, -1.0f);
        NaviDebugViewHelper.flexLineWrap(actualUrlView);

        currentUrlLabel = viewHelper.addTextView(root, "当前点击URL:", 20.0f);
        currentUrlLabel.setTextColor(Color.RED);
        currentUrlLabel.setTypeface(null, Typeface.BOLD);
        NaviDebugViewHelper.flexLineWrap(currentUrlLabel);
        currentUrlView = viewHelper.addTextView(root, "", -1.0f);
        NaviDebugViewHelper.flexLineWrap(currentUrlView);

        final String[] options = new String[]{"线上环境(默认)", "stage环境", "test环境"};
        int defaultIndex = 0;
        // The stored tag picks the default option, and a tag matching none of the three leaves
        // index 0 (online). For example, a stored STAGE_TAG gives index 1.
        String defaultTag = SettingStorage.getStringSetting("change_server_tag", URLProvider.PROD_TAG);
        if (defaultTag.equals(URLProvider.PROD_TAG)) defaultIndex = 0;
        if (defaultTag.equals(URLProvider.STAGE_TAG)) defaultIndex = 1;
        if (defaultTag.equals("test")) defaultIndex = 2;
        final boolean showDivider = false;
        radioGroup = viewHelper.addDefaultRadioGroup(root, options, defaultIndex, 1, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedView = (RadioButton) group.findViewById(checkedId);
                if (selectedView != null) {
                    // Clears the set, lane and smoke state before the new environment is applied,
                    // so switching environment always drops the previous custom values, including
                    // those in storage.
                    resetFields();
                    String text = selectedView.getText().toString();
                    // The option is identified by its label text, so the strings in options must
                    // match the created buttons.
                    if (text.equals(options[0])) { // 线上环境
                        // Adopts the selected button if bindRadioButtons left this field null.
                        if (onlineButton == null) {
                            onlineButton = selectedView;
                        }
                        setCurrentUrl(URLProvider.PROD_URL);
                        setCustomSetVisible(false); setCustomLaneVisible(false);
                        if (smokeCheckBox != null) {
                            smokeCheckBox.setVisibility(View.GONE);
                        }

                    } else if (text.equals(options[1])) { // stage 环境
                        if (stageButton == null) {
                            stageButton = selectedView;
                        }
                        setCurrentUrl(URLProvider.STAGE_URL);
                        setCustomSetVisible(true); setCustomLaneVisible(false);
                        if (smokeCheckBox != null) {
                            smokeCheckBox.setVisibility(View.GONE);
                        }
                    } else if (text.equals(options[2])) { // test 环境
                        if (testButton == null) {
                            testButton = selectedView;
                        }
                        if (smokeCheckBox != null) {
                            smokeCheckBox.setVisibility(View.VISIBLE);
                        }
                        setCurrentUrl(URLProvider.TEST_URL);
                        setCustomSetVisible(true); setCustomLaneVisible(true);
                    }
                }

                // Refreshed on every change, even when the selected view was not found; it shows
                // baseUrl, which this listener does not change.
                actualUrlView.setText(URLProvider.baseUrl);
            }
        }, showDivider);
        // Must follow creation of the group, so the three button fields exist before the code
        // below and saveSettings use them.
        bindRadioButtons(radioGroup);

        if (stageButton != null) {
            stageButton.setEnabled(true);
        }

        if (testButton != null) {
            testButton.setEnabled(true);
        }
        // The initial checked state comes from the debugger tag sp_smoke, not from the sp_smoke
        // setting written by saveSettings.
        smokeCheckBox = viewHelper.addDefaultCheckBox(root, "冒烟固定泳道:2943-czqob", // 冒烟固定泳道
                Navigator.getInstance().getDebugger().isTagEnabled("sp_smoke"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking hides the set and lane inputs; unchecking shows both, whatever
                        // environment is selected.
                        if (isChecked) {
                            Navigator.getInstance().getDebugger().setDebugPath("sp_smoke");
                            setCustomSetVisible(false); setCustomLaneVisible(false);
                        } else {
                            Navigator.getInstance().getDebugger().setUuid("sp_smoke");
                            setCustomSetVisible(true); setCustomLaneVisible(true);
                        }
                    }
                });

        NaviDebugViewHelper.flexLineWrap(radioGroup);


        // The label is built from the stored tag, for example "设置" + tag + "环境的set信息";
        // setCustomSetVisible(true) later replaces this text.
        String serverTag = SettingStorage.getStringSetting("change_server_tag", URLProvider.PROD_TAG);
        setInfoView = viewHelper.addTextView(root, "设置" + serverTag + "环境的set信息", 20.0f);
        customSetEdit = viewHelper.addEditText(root);
        NaviDebugViewHelper.flexLineWrap(customSetEdit);
        // Filled from storage before the watcher is attached, so this first setText does not pass
        // through the watcher and customSet is assigned directly instead.
        customSet = SettingStorage.getStringSetting("custom_set", "");
        customSetEdit.setText(customSet);
        customSetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates customSet; storage is written only by saveSettings.
                customSet = s.toString();
            }
        });

        laneLabelView = viewHelper.addTextView(root, "设置测试环境的泳道信息", 20.0f);
        customLaneEdit = viewHelper.addEditText(root);
        NaviDebugViewHelper.flexLineWrap(customLaneEdit);
        customLane = SettingStorage.getStringSetting("custom_lane", "");
        customLaneEdit.setText(customLane);
        customLaneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                customLane = s.toString();
            }
        });

        // Applies the initial visibility for the stored environment, and a tag matching none of
        // the three runs none of these blocks. For test, the set and lane inputs show only while
        // the smoke box is unchecked.
        if (defaultTag.equals("test")) { // test
            setCurrentUrl(URLProvider.TEST_URL);
            smokeCheckBox.setVisibility(View.VISIBLE);
            if (!smokeCheckBox.isChecked()) {
                setCustomSetVisible(true); setCustomLaneVisible(true);
            } else {
                setCustomSetVisible(false); setCustomLaneVisible(false);
            }
        }

        if (defaultTag.equals(URLProvider.STAGE_TAG)) { // stage
            setCurrentUrl(URLProvider.STAGE_URL);
            smokeCheckBox.setVisibility(View.GONE);
            setCustomSetVisible(true); setCustomLaneVisible(false);
        }

        if (defaultTag.equals(URLProvider.PROD_TAG)) { // 线上
            setCurrentUrl(URLProvider.PROD_URL);
            smokeCheckBox.setVisibility(View.GONE);
            setCustomSetVisible(false); setCustomLaneVisible(false);
        }

        NaviDebugViewHelper.flexLineWrap(
                viewHelper.addDefaultButton(root, "清空重置", new View.OnClickListener() { // 重置功能，可以将所有配置恢复到默认
                    @Override
                    public void onClick(View v) {
                        // Reset stores PROD_TAG and checks the online button. If online was
                        // already checked, RadioGroup.check does not call the listener, so the
                        // resetFields call here is what clears the inputs.
                        resetFields();
                        SettingStorage.setStringSetting("change_server_tag", URLProvider.PROD_TAG);
                        if (radioGroup != null && onlineButton != null) {
                            radioGroup.check(onlineButton.getId());
                        }
                    }
                }));

        NaviDebugViewHelper.flexLineWrap(
                viewHelper.addDefaultButton(root, "保存（不保存重启不生效）", new View.OnClickListener() { // 保存配置,但是需要重启才生效
                    @Override
                    public void onClick(View v) {
                        // Saving does not change actualUrlView or URLProvider.baseUrl; it writes
                        // the settings and updates serverTag and serverOverride.
                        saveSettings();
                    }
                }));
    }

    /**
     * Only updates the displayed candidate URL; this method does not change the URL in use.
     */
    private void setCurrentUrl(String url) {
        currentUrlView.setText(url);
    }
}
