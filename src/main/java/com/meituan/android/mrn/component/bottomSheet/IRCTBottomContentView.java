package com.meituan.android.mrn.component.bottomSheet;

/**
 * Marks the core content view of a bottom sheet: the sheet finds it, depth first, among its
 * children and lets it scroll nested. The view is told when it is destroyed.
 */
public interface IRCTBottomContentView {

    void onDestroy();
}
