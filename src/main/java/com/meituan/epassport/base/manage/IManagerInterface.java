/*
 * Contract for a globally registered manager that shows a dialog for a given level and supplies
 * the dialog fragment and activity classes to use.
 */
package com.meituan.epassport.base.manage;

import android.app.Activity;
import android.content.Context;

import com.meituan.epassport.base.SimpleDialogFragment;

public interface IManagerInterface {

    void showDialog(Context context, int level);

    Class<? extends SimpleDialogFragment> getDialogFragmentClass();

    Class<? extends Activity> getActivityClass();

    Class<? extends SimpleDialogFragment> getSecondDialogFragmentClass();

}
