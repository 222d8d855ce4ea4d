package com.meituan.android.mrn.component.bottomSheet;

/**
 * Marks the core content view of a bottom sheet: the sheet finds it, depth first, among its
 * children and lets it scroll nested.
 */
public interface IRCTBottomContentView {
}
