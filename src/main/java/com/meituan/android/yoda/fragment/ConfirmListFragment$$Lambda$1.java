/*
 * Wraps a ConfirmListFragment and a String as a Runnable, so the pair can be handed to code that
 * runs it later.
 */
package com.meituan.android.yoda.fragment;

final /* synthetic */ class ConfirmListFragment$$Lambda$1 implements Runnable {
    private final ConfirmListFragment arg$1;
    private final String arg$2;

    private ConfirmListFragment$$Lambda$1(ConfirmListFragment confirmListFragment, String str) {
        this.arg$1 = confirmListFragment;
        this.arg$2 = str;
    }

    public static Runnable lambdaFactory$(ConfirmListFragment confirmListFragment, String str) {
        return new ConfirmListFragment$$Lambda$1(confirmListFragment, str);
    }

    /**
     * Passes the fragment first and the string second to its static check-challenges helper.
     */
    public void run() {
        ConfirmListFragment.lambda$checkChallenges$0(this.arg$1, this.arg$2);
    }
}
