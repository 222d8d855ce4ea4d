/*
 * Both static methods take a seek bar listener, a seek bar, a progress value and a user flag, and
 * have empty bodies, so calling either has no effect.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.widget.SeekBar;

public final class SeekBarHelper {
    public static void addListener(final AndyItemViewHelper.SimpleSeekBarListener simpleSeekBarListener, final SeekBar seekBar, final int progress, final boolean fromUser) {
    }

    public static void removeListener(final AndyItemViewHelper.SimpleSeekBarListener simpleSeekBarListener, final SeekBar seekBar, final int progress, final boolean fromUser) {
    }
}
