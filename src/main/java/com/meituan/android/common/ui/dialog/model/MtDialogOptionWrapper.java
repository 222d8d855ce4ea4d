/*
 * Keeps the options of a choice dialog together with whether several may be checked at once and
 * whether clicks are accepted. Options are built from text with addOptions and pre-checked by
 * index with selectOption or selectOptions, then copied into a check group, which edits those same
 * option objects as rows are clicked.
 */
package com.meituan.android.common.ui.dialog.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MtDialogOptionWrapper {

    private List<MtDialogOption> options = new ArrayList<MtDialogOption>();
    private boolean multiChoice;
    private boolean enabled = true;

    public MtDialogOptionWrapper() {
    }


    public void copyFrom(MtDialogOptionWrapper optionWrapper) {
        this.options.clear();
        // Only the list is new; the option objects are shared with the source wrapper, so later
        // checking a row also changes the source's options.
        this.options.addAll(optionWrapper.getOptions());
        this.enabled = optionWrapper.isEnabled();
        this.multiChoice = optionWrapper.multiChoice;
    }

    public MtDialogOption getOption(int index) {
        return options.get(index);
    }

    public List<MtDialogOption> getOptions() {
        return options;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void selectOption(int index) {
        // Only the upper bound is checked; a negative index goes on to List.get, which throws
        // IndexOutOfBoundsException.
        if (index >= options.size()) {
            return;
        }

        options.get(index).setChecked(true);
    }

    public void selectOptions(int[] indexs) {
        if (indexs == null || indexs.length == 0) {
            return;
        }

        // Nothing is unchecked first, so earlier selections stay, even in single-choice mode. With
        // three options, indexes {0, 5, 2} check options 0 and 2 and skip 5.
        for (int i = 0; i < indexs.length; i++) {
            if (indexs[i] < options.size()) {
                options.get(indexs[i]).setChecked(true);
            }
        }
    }

    public void addOptions(List<CharSequence> options) {
        if (options == null || options.size() == 0) {
            return;
        }

        for (CharSequence option : options) {
            // Null or empty texts are dropped, so indexes count only kept texts: ["a", "", "b"]
            // gives option 0 = "a" and option 1 = "b".
            if (TextUtils.isEmpty(option)) {
                continue;
            }
            MtDialogOption dialogOption = new MtDialogOption(option);
            this.options.add(dialogOption);
        }
    }

    /**
     * Options start empty and enabled; only the choice mode is taken here.
     */
    public MtDialogOptionWrapper(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }
}
