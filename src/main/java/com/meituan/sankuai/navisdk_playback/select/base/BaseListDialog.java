/*
 * Shows a debug dialog that lists playback items, with a spinner of time and path filters, an
 * internal/external storage checkbox, and batch buttons, and passes every user action to an
 * IDialogItemEvent callback. showDialog filters the caller's items by the filter kept in
 * selectedIndex, removes duplicates and turns them into labels through buildItemLabels.
 * buildSelectorView then builds the custom title area. A spinner change dismisses the dialog and
 * calls showDialog again with the same unfiltered items. A checkbox change dismisses it and hands
 * control to onExternalModeChanged. Each shown dialog is pushed on DialogStackManager, the dismiss
 * paths pop it, and a cancel shows the dialog below it again.
 */
package com.meituan.sankuai.navisdk_playback.select.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.utils.TimeUtil;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk_playback.R;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 回溯文件加载弹窗的基类
 * 提供基础显示、时间过滤、文件删改刷新等能力
 */
public class BaseListDialog {

    private static final String TAG = "BaseListDialog";
    /**
     * Spinner position, used both as an index into FILTER_VALUES and as the spinner's selection.
     * It lives on the instance, so reopening through showDialog keeps the chosen filter, and a
     * storage-mode toggle resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * One-shot flag set by "删除全部" before it re-selects the current position, so that
     * onItemSelected gets past its same-position early return once; the listener clears it on
     * first use.
     */
    private boolean ignoreNextSelection = false;

    /**
     * 24 * 3600 * 1000 = 86,400,000, which still fits in int arithmetic before widening to long.
     */
    public static final long MS_PER_DAY = 24 * 3600 * 1000;
    public static final long MS_PER_WEEK = 7 * MS_PER_DAY;
    /**
     * Positive codes are day counts that filterItems multiplies by MS_PER_DAY; negative codes
     * select a path keyword instead.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_WITHIN_1_DAY = 1;
    public static final int FILTER_WITHIN_3_DAYS = 3;
    public static final int FILTER_WITHIN_7_DAYS = 7;
    public static final int FILTER_OVER_7_DAYS = -1;
    public static final int FILTER_ABORTED = -2;
    public static final int FILTER_UPLOADED = -3;
    public static final int FILTER_RECORDED = -4;
    public static final int FILTER_PLAYBACK = -5;
    public static final int FILTER_RECORDING = -6;
    /**
     * Parallel to SPINNER_LABELS, 10 entries each, so spinner position i applies FILTER_VALUES[i];
     * for example position 5 ("已上传") applies FILTER_UPLOADED. Both arrays must keep the same
     * order.
     */
    private static final int[] FILTER_VALUES = {
        FILTER_ALL, FILTER_WITHIN_1_DAY, FILTER_WITHIN_3_DAYS, FILTER_WITHIN_7_DAYS,
        FILTER_OVER_7_DAYS, FILTER_UPLOADED, FILTER_PLAYBACK, FILTER_RECORDING,
        FILTER_RECORDED, FILTER_ABORTED
    };
    private static final String[] SPINNER_LABELS = {
        "显示所有", "显示一天内", "显示三天内", "显示七天内", "显示七天外", "已上传", "收藏下发",
        "记录中", "记录完毕", "异常中断"
    };

    /**
     * item建议须继承自该方法以与弹窗兼容
     */
    @Keep
    public static abstract class BaseItem {
        /**
         * buildItemLabels splits this on '#'. Three fields produce the detailed label, and for
         * type-1 lists the second field must parse as a long.
         */
        public abstract String getShowName();

        /**
         * Only the first item's type is checked, and a value of 1 (ONLINE_TASK_TYPE) switches on
         * start-time sorting.
         */
        public abstract int getType();

        /**
         * Time filters skip any item whose value is 0 or negative.
         */
        public abstract long getTime();

        public abstract int getPlaybackDataVersion();

        /**
         * Path filters match a case-sensitive substring of this value; items with a null or empty
         * path never match.
         */
        public abstract String getPath();

        public abstract String getName();

        public static final int LOCAL_TASK_TYPE = 0;
        public static final int ONLINE_TASK_TYPE = 1;
        public static final int DEVICE_TYPE = 2;
        public static final int RECORD_TASK_TYPE = 3;

        @IntDef({LOCAL_TASK_TYPE, ONLINE_TASK_TYPE, DEVICE_TYPE, RECORD_TASK_TYPE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ItemTypeDef {
        }
    }

    /**
     * 弹窗条目选项事件接口
     */
    public interface IDialogItemEvent<T extends BaseItem> {
        /**
         * Event codes for onDialogItemEvent2. UPDATE and NULL_LIST are sent with a null item.
         */
        int EVENT_LOAD = 1;
        int EVENT_UPLOAD = 2;
        int EVENT_DELETE = 3;
        int EVENT_CLICK = 4;
        int EVENT_DERIVE = 5;
        int EVENT_UPDATE = 6;
        int EVENT_NULL_LIST = 7;

        @IntDef({EVENT_LOAD, EVENT_UPLOAD, EVENT_DELETE, EVENT_CLICK, EVENT_DERIVE, EVENT_UPDATE, EVENT_NULL_LIST})
        @Retention(RetentionPolicy.SOURCE)
        @interface DialogItemEventTypeDef {
        }

        void onDialogItemEvent2(T item, @DialogItemEventTypeDef int event);

        /**
         * The checkbox listener calls this with the application context, after it has already
         * popped and dismissed the dialog.
         */
        void onExternalModeChanged(Context context, boolean isExternal);
    }

    /**
     * 对弹窗内事件的简单实现
     * 继承可重写特定事件
     */
    public static class SimpleDialogItemEvent<T extends BaseItem> implements IDialogItemEvent<T> {

        @Override
        public void onDialogItemEvent2(T item, int event) {
            // Default handling only logs, so every event must be overridden to have an effect.
            switch (event) {
                case EVENT_LOAD:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = LOAD", 2);
                    break;
                case EVENT_UPLOAD:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = UPLOAD", 2);
                    break;
                case EVENT_DELETE:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = DELETE", 2);
                    break;
                case EVENT_CLICK:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = CLICK", 2);
                    break;
                case EVENT_DERIVE:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = DERIVE", 2);
                    break;
                case EVENT_UPDATE:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = UPDATE", 2);
                    break;
                case EVENT_NULL_LIST:
                    LogUtils.logInfoAt(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = NULL_LIST", 2);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onExternalModeChanged(Context context, boolean isExternal) {
            // Persists the mode under the same key that showDialog reads to decide whether to add
            // the export buttons.
            SettingStorage.saveBooleanToNaviStorage("sp_key_playback_storage_is_external_mode", isExternal);
            if (context != null) {
                PlaybackStorage.getInstance(context).setExternal(isExternal);
            }
            // Sends UPDATE with a null item so an overriding onDialogItemEvent2 can reload and
            // reopen the list in the new mode.
            onDialogItemEvent2(null, EVENT_UPDATE);
        }

    }

    /**
     * Appends the items whose path contains keyword to filteredList, keeping input order.
     */
    private <T extends BaseItem> void filterByPath(List<T> items, String keyword, ArrayList<T> filteredList) {
        for (T item : items) {
            if (!TextUtils.isEmpty(item.getPath()) && item.getPath().contains(keyword)) {
                filteredList.add(item);
            }
        }
    }

    /**
     * Shared empty-result path for showDialog: a toast, then NULL_LIST with a null item so the
     * caller can react.
     */
    private void onEmptyList(Context context, IDialogItemEvent event) {
        ToastUtil.tryToast(context, "debug-列表为空！");
        DialogStackManager.peekDialog();
        event.onDialogItemEvent2(null, IDialogItemEvent.EVENT_NULL_LIST);
    }

    /**
     * 构建条目展示字符串集合
     */
    public <T extends BaseItem> String[] buildItemLabels(
            ArrayList<T> items, boolean comeFromSelectPath) {
        // Returns null for a null or empty list; showDialog treats that as empty.
        if (items == null || items.size() == 0) {
            return null;
        }
        // sort()默认使用的是merge_sort算法，所以它是稳定的
        if (items.get(0).getType() == 1) {
            // Sorts the list in place, newest start first by the second '#' field. For example,
            // "a#200#300" comes before "b#100#400". Because the sort mutates the list it is given,
            // labels[i] lines up with items.get(i), and showDialog's listeners depend on that.
            Collections.sort(items, new Comparator<T>() {
                @Override
                public int compare(T o1, T o2) {
                    // uuid#beginTime#endTime
                    String[] s1 = o1.getShowName().split("#");
                    long startTime1 = Long.parseLong(s1[1]);
                    String[] s2 = o2.getShowName().split("#");
                    long startTime2 = Long.parseLong(s2[1]);
                    // Uses comparisons rather than subtraction, so large timestamps cannot
                    // overflow the int result.
                    return startTime1 == startTime2 ? 0 : (startTime1 > startTime2 ? -1 : 1);
                }
            });
        }

        String[] logList = new String[items.size()];
        for (int i = 0; i < logList.length; i++) {
            String[] time = items.get(i).getShowName().split("#");
            // A three-part name outside select-path mode becomes a multi-line label with formatted
            // start, duration, end, version and uuid. For example, "u1#1000#61000" gives the
            // duration between 1000 and 61000 ms. Any other name is shown raw with " #版本号:" and
            // the version appended.
            if (time.length == 3 && !comeFromSelectPath) {
                String duration = TimeUtil.formatDuration(Long.parseLong(time[1]), Long.parseLong(time[2]));
                time[1] = TimeUtil.formatDate(Long.parseLong(time[1]));
                time[2] = TimeUtil.formatDate(Long.parseLong(time[2]));
                logList[i] = "开始：" + time[1] + " " +
                             "时长：" + duration + "\n" +
                             "结束：" + time[2] + " " +
                             "版本号：" + items.get(i).getPlaybackDataVersion() + "\n" +
                             "uuid: " + time[0];
            } else {
                logList[i] = items.get(i).getShowName() + " #版本号:" + items.get(i).getPlaybackDataVersion() + "\n";
            }
        }
        return logList;
    }


    /**
     * 创建条目选择器View
     */
    public <T extends BaseItem> AndyItemViewHelper buildSelectorView(
            Context context, String title, List<T> items, AlertDialog dialog,
            IDialogItemEvent event, boolean comeFromSelectPath) {
        // Clears any flag left from an earlier dialog so that a fresh spinner obeys the
        // same-position check.
        ignoreNextSelection = false;
        LinearLayout container = (LinearLayout) ((ViewGroup) View.inflate(context,
                R.layout.mtnv_layout_dialog_spinner, null)).findViewById(
                R.id.mtnv_ll_container_dialog);
        AndyItemViewHelper viewHelper = new AndyItemViewHelper(container,
                LayoutInflater.from(context.getApplicationContext()));
        TextView tvTitle = (TextView) container.findViewById(R.id.mtnv_tv_dialog_title);
        tvTitle.setText(title);
        tvTitle.getPaint().setFakeBoldText(true);

        Spinner spinner = (Spinner) container.findViewById(R.id.mtnv_dialog_spinner);
        // 内外置选择
        CheckBox cb_choose_isExternalCase = (CheckBox) container.findViewById(R.id.external_case);
        // The initial check state comes from PlaybackStorage. It is set before the listener is
        // attached, so this call does not fire onCheckedChanged.
        cb_choose_isExternalCase.setChecked(PlaybackStorage.getInstance(context.getApplicationContext()).isExternal());
        cb_choose_isExternalCase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DialogStackManager.popDialog();
                dialog.dismiss();
                // Resets the filter for the next showDialog after the mode change.
                selectedIndex = 0;  // 切换内外置时需要将该过滤列表还原
                event.onExternalModeChanged(context.getApplicationContext(), isChecked);
            }
        });
        // 构建spinner时注意context没有被后台释放
        spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.mtnv_layout_simple_textview, R.id.mtnv_tv_testview, SPINNER_LABELS));
        // 存这个selectedIndex，用来每次显示同一个时间过滤下的列表
        if (selectedIndex != -1) {
            spinner.setSelection(selectedIndex, true);
        } else {
            selectedIndex = 0;
            spinner.setSelection(0, true);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a selection of the already-active position, which also absorbs a
                // same-position callback caused by the setSelection above, unless
                // ignoreNextSelection forces a rebuild.
                if (position == selectedIndex && !ignoreNextSelection) {
                    return;
                }
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                }
                selectedIndex = position;
                DialogStackManager.popDialog();
                dialog.dismiss();
                // Reopens with the original unfiltered items, so the new filter is applied to the
                // full list rather than to the current filtered view.
                showDialog(context, title, items, event, comeFromSelectPath);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return viewHelper;
    }

    /**
     * 过滤条目
     */
    public <T extends BaseItem> ArrayList<T> filterItems(List<T> items, int filter) {
        // FILTER_ALL returns the caller's list object itself. The cast requires the caller to pass
        // an ArrayList.
        if (filter == FILTER_ALL) {
            return (ArrayList<T>) items;
        }
        long curTimeMs = System.currentTimeMillis();
        ArrayList<T> filteredItems = new ArrayList<>();

        if (filter == FILTER_WITHIN_1_DAY
            || filter == FILTER_WITHIN_3_DAYS
            || filter == FILTER_WITHIN_7_DAYS) {
            for (T item : items) {
                long startTime = item.getTime();
                if (startTime > 0) {
                    // The filter value is the day count. For FILTER_WITHIN_3_DAYS the limit is 3 *
                    // 86,400,000 = 259,200,000 ms, and an item is kept only if its age is strictly
                    // less than that. The multiplication is done in long because MS_PER_DAY is
                    // long.
                    if (curTimeMs - startTime < filter * MS_PER_DAY) {
                        filteredItems.add(item);
                    }
                }
            }
        } else {
            switch (filter) {
                case FILTER_OVER_7_DAYS:
                    for (T item : items) {
                        long startTime = item.getTime();
                        if (startTime > 0) {
                            // Keeps items strictly older than 604,800,000 ms. An item exactly
                            // seven days old matches neither this filter nor FILTER_WITHIN_7_DAYS.
                            if (curTimeMs - startTime > MS_PER_WEEK) {
                                filteredItems.add(item);
                            }
                        }
                    }
                    break;
                case FILTER_RECORDING:
                    filterByPath(items, "recording", filteredItems);
                    break;
                case FILTER_RECORDED:
                    filterByPath(items, "recorded", filteredItems);
                    break;
                case FILTER_PLAYBACK:
                    filterByPath(items, "playback", filteredItems);
                    break;
                case FILTER_UPLOADED:
                    filterByPath(items, "uploaded", filteredItems);
                    break;
                case FILTER_ABORTED:
                    filterByPath(items, "abort", filteredItems);
                    break;
                // An unknown code yields an empty list, which showDialog reports as empty.
                default:
                    break;
            }

        }
        return filteredItems;
    }

    /**
     * 构建显示弹窗以及btn组装
     */
    public <T extends BaseItem> AlertDialog showDialog(
            Context context, String title, List<T> items,
            IDialogItemEvent event, boolean comeFromSelectPath) {
        // A null context, or an Activity that is finishing or destroyed, returns null without
        // notifying event.
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }

        if (items == null || items.size() == 0) {
            onEmptyList(context, event);
            return null;
        }

        // Makes sure the navigation SDK is initialised, using the application context, before
        // storage is read.
        if (NaviInit.getContext() == null) {
            NaviInit.init(context.getApplicationContext());
        }

        // When external mode is on, the "导出全部" and "导出选中" buttons are left out.
        boolean isExternal = SettingStorage.getBooleanFromNaviStorage("sp_key_playback_storage_is_external_mode", false);
        // 与filterItems配套
        ArrayList<T> filteredItems = selectedIndex != -1 ? filterItems(items, FILTER_VALUES[selectedIndex])
                                                         : filterItems(items, FILTER_VALUES[0]);
        // The LinkedHashSet drops duplicate items (by equals/hashCode) and keeps first-seen order.
        // The new ArrayList is a separate list, so the in-place sort in buildItemLabels never
        // reorders the caller's items.
        final ArrayList<T> items_short = new ArrayList(new LinkedHashSet<T>(filteredItems));
        final String[] labels = buildItemLabels(items_short, comeFromSelectPath);

        // A filter that matches nothing also ends here, with a toast and NULL_LIST instead of an
        // empty dialog.
        if (labels == null || labels.length == 0) {
            onEmptyList(context, event);
            return null;
        }

        // Shared between the multi-choice listener and the batch buttons, with index i matching
        // labels[i] and items_short.get(i).
        final boolean[] checked = new boolean[labels.length];
        AlertDialog.Builder builder = createDialogBuilder(context);
        if (comeFromSelectPath) {
            builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
        } else {
            // Outside select-path mode, a tap sends CLICK with the item at the tapped position of
            // the sorted, deduplicated list.
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    event.onDialogItemEvent2(items_short.get(which), IDialogItemEvent.EVENT_CLICK);
                }
            });
        }
        final AlertDialog dialog = builder.create();

        // Receives the unfiltered items so that a spinner change rebuilds from the full list.
        final AndyItemViewHelper viewHelper = buildSelectorView(context, title, items, dialog, event, comeFromSelectPath);
        final FlexboxLayout flContainer = (FlexboxLayout) viewHelper.getContainer().findViewById(R.id.mtnv_fl_container_dialog);
        dialog.setCustomTitle(viewHelper.getContainer());
        final Spinner spinner = (Spinner) viewHelper.getContainer().findViewById(R.id.mtnv_dialog_spinner);
        View.OnClickListener deleteAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the current filter's items at click time instead of using
                // items_short. The deduplicated copy lets the loop remove entries from the
                // caller's items even when FILTER_ALL returned that same list.
                ArrayList<T> filteredItems = filterItems(items, FILTER_VALUES[selectedIndex]);
                final ArrayList<T> items_short = new ArrayList(new LinkedHashSet<T>(filteredItems));
                for (int i = 0; i < items_short.size(); i++) {
                    event.onDialogItemEvent2(items_short.get(i), IDialogItemEvent.EVENT_DELETE);
                    items.remove(items_short.get(i));
                }
                ToastUtil.showInView(viewHelper.getContainer(), "debug-共删除" + items_short.size() + "组回溯文件");

                // Forces the listener to act on this same position.
                ignoreNextSelection = true;
                spinner.setSelection(selectedIndex, true);

                DialogStackManager.popDialog();
                dialog.dismiss();
                // UPDATE follows pop and dismiss, so the callback can rebuild the list from
                // storage after the deletions.
                event.onDialogItemEvent2(null, IDialogItemEvent.EVENT_UPDATE);
            }
        };
        viewHelper.addDefaultButton(flContainer, "删除全部", deleteAllListener);

        if (!isExternal) {
            viewHelper.addDefaultButton(flContainer, "导出全部", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Export works on the filtered list without deduplication, so duplicate items
                    // each get a DERIVE. The dialog stays open.
                    ArrayList<T> filteredItems = filterItems(items, FILTER_VALUES[selectedIndex]);
                    if (filteredItems == null || filteredItems.size() <= 0) {
                        ToastUtil.showInView(viewHelper.getContainer(), "debug-无文件可供导出");
                        return;
                    }
                    for (int z = 0; z < filteredItems.size(); z++) {
                        event.onDialogItemEvent2(filteredItems.get(z), IDialogItemEvent.EVENT_DERIVE);
                    }
                    ToastUtil.showInView(viewHelper.getContainer(), "debug-共导出" + filteredItems.size() + "组回溯文件，可点击 \"切换为外置\" 查看");
                }
            });
        }
        if (comeFromSelectPath) {
            viewHelper.addDefaultButton(flContainer, "上传选中", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int uploadCount = 0;
                    // Sends UPLOAD for every checked row; with none checked it only toasts a count
                    // of 0.
                    for (int i = 0; i < labels.length; i++) {
                        if (checked[i]) {
                            uploadCount++;
                            event.onDialogItemEvent2(items_short.get(i), IDialogItemEvent.EVENT_UPLOAD);
                        }
                    }

                    ToastUtil.showInView(viewHelper.getContainer(), "debug-snackBar 共上传" + uploadCount + "组回溯文件");
                }
            });

            if (!isExternal) {
                viewHelper.addDefaultButton(flContainer, "导出选中", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int exportCount = 0;
                        for (int i = 0; i < labels.length; i++) {
                            if (checked[i]) {
                                exportCount++;
                                event.onDialogItemEvent2(items_short.get(i), IDialogItemEvent.EVENT_DERIVE);
                            }
                        }

                        ToastUtil.showInView(viewHelper.getContainer(), "debug-共导出" + exportCount + "组回溯文件，可点击 \"切换为外置\" 查看");
                    }
                });
            }

            viewHelper.addDefaultButton(flContainer, "删除选中", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike "删除全部", this does not remove items from the caller's list; the UPDATE
                    // event after dismissal is the only refresh signal.
                    int deleteCount = 0;
                    for (int i = 0; i < labels.length; i++) {
                        if (checked[i]) {
                            deleteCount++;
                            event.onDialogItemEvent2(items_short.get(i), IDialogItemEvent.EVENT_DELETE);
                        }
                    }
                    ToastUtil.showInView(viewHelper.getContainer(), "debug-共删除" + deleteCount + "组回溯文件");
                    DialogStackManager.popDialog();
                    dialog.dismiss();
                    event.onDialogItemEvent2(null, IDialogItemEvent.EVENT_UPDATE);

                }
            });

            viewHelper.addDefaultButton(flContainer, "加载选中", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 先查看是否只选取了一个需要加载的任务
                    int loadCount = -1;
                    // Finds the one checked row. For example, checks {false, true, false} give
                    // loadCount 1, while a second checked row toasts and aborts without loading.
                    for (int i = 0; i < labels.length; i++) {
                        if (checked[i]) {
                            if (loadCount != -1) {
                                // 选取了两个以上的任务
                                ToastUtil.showInView(viewHelper.getContainer(), "debug-请只选取一个任务进行加载");
                                return;
                            }
                            loadCount = i;
                        }
                    }
                    // 未选取任何任务
                    if (loadCount == -1) {
                        return;
                    }

                    // Dismisses before sending LOAD, so the load handler runs with this dialog
                    // already closed.
                    dialog.dismiss();
                    event.onDialogItemEvent2(items_short.get(loadCount), IDialogItemEvent.EVENT_LOAD);
                }
            });
        }

        // Pushed before show. The dismiss paths above pop it first, so the stack top stays the
        // visible dialog.
        DialogStackManager.pushDialog(dialog);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel, such as back or an outside tap, drops this dialog from the stack and
                // re-shows the one below it, if any.
                DialogStackManager.dismissTop();
            }
        });
        dialog.show();
        return dialog;
    }

    private static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
