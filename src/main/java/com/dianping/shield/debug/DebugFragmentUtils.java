/*
 * Shows a debug fragment in the android.R.id.primary container, using the origin fragment's
 * FragmentManager and falling back to the activity's when there is no origin or it has no manager.
 * Both methods first remove any fragment already holding the same tag, then in one transaction
 * hide the origin, add the new fragment and, only when an origin exists, push the transaction onto
 * the back stack so pressing back shows the origin again. attachFragment shows a fragment the
 * caller built; attachNewFragment builds one from a class. Either returns null when no manager or
 * context can be found.
 */
package com.dianping.shield.debug;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DebugFragmentUtils {

    public static Fragment attachFragment(AppCompatActivity activity, Fragment originFragment, Fragment fragment, String tag, Bundle args) {
        FragmentManager fm = null;
        Context cxt = null;
        if (originFragment != null) {
            fm = originFragment.getFragmentManager();
            cxt = originFragment.getContext();
        }
        if (fm == null && activity != null) {
            fm = activity.getSupportFragmentManager();
            cxt = activity;
        }
        if (fm != null && cxt != null) {
            Fragment fragmentByTag = fm.findFragmentByTag(tag);
            if (fragmentByTag != null) {
                //tag重复去重
                fm.beginTransaction().remove(fragmentByTag).commit();
                // Runs the removal at once, so the add below does not find a second fragment under
                // the same tag.
                fm.executePendingTransactions();
            }
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (originFragment != null) {
                fragmentTransaction.hide(originFragment);
            }
            fragmentTransaction.add(android.R.id.primary, fragment, tag);
            // With no origin nothing was hidden, so the add is not recorded and back does not undo
            // it.
            if (originFragment != null) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            return fragment;
        }
        return null;

    }

    /**
     * 打开新的fragment
     */
    public static Fragment attachNewFragment(AppCompatActivity activity, Fragment originFragment, Class fragmentClazz, String tag, Bundle args) {
        FragmentManager fm = null;
        Context cxt = null;
        if (originFragment != null) {
            fm = originFragment.getFragmentManager();
            cxt = originFragment.getContext();
        }
        if (fm == null && activity != null) {
            fm = activity.getSupportFragmentManager();
            cxt = activity;
        }
        if (fm != null && cxt != null) {
            Fragment fragmentByTag = fm.findFragmentByTag(tag);
            if (fragmentByTag != null) {
                //tag重复去重
                fm.beginTransaction().remove(fragmentByTag).commit();
                fm.executePendingTransactions();
            }
            // Builds the fragment from its class name with args as its arguments; the class needs
            // a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(cxt, fragmentClazz.getName(), args);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (originFragment != null) {
                fragmentTransaction.hide(originFragment);
            }
            fragmentTransaction.add(android.R.id.primary, fragment, tag);
            if (originFragment != null) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            return fragment;
        }
        return null;
    }


}
