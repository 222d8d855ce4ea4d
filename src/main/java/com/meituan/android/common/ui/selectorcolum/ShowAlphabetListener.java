/*
 * Callback for alphabet names; SelectorManager passes it to the second-column adapter.
 */
package com.meituan.android.common.ui.selectorcolum;

public interface ShowAlphabetListener {
    public void showAlphabet(String[] names);
}
