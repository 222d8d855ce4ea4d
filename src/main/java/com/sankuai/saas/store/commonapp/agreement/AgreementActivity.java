/*
 * Shows the privacy agreement dialog on a blank screen and, once the user accepts, starts the
 * activity that was first requested. While its affirmed flag is false, AgreementInstrumentation
 * creates this class in place of any requested one, so getIntent() here still names the requested
 * component, data and extras. On accept, launchMainActivity runs app initialisation and copies
 * those into a fresh intent. Accepting sets the flag and saves it before relaunching, so the
 * instrumentation creates the real activity this time. Declining saves the refusal and ends the
 * process.
 */
package com.sankuai.saas.store.commonapp.agreement;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.titans.utils.StorageUtil;
import com.sankuai.saas.common.util.SP;
import com.sankuai.saas.store.commonapp.CommonApplication;
import com.sankuai.saas.store.commonapp.InitManager;
import com.sankuai.saas.store.commonapp.R;

public class AgreementActivity extends AppCompatActivity implements BaseAgreementDialog.BtnClickListener {
    /**
     * Most recent instance. Each new onCreate finishes the previous one, so only one agreement
     * screen stays open.
     */
    private static AgreementActivity instance = null;

    private AgreementDialog agreementDialog;
    public static final String AGREEMENT_AFFIRMED_KEY = "agreement_affirmed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (instance != null) {
            instance.finish();
        }
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_common_app_activity_agreement);
        showAgreementDialog();
    }

    private void launchMainActivity() {
        // Initialisation runs only after acceptance, and before the target activity starts.
        InitManager.getInstance().init((CommonApplication) getApplication());

        Intent originalIntent = getIntent();
        Intent intent = new Intent();
        // Only data, component, package and extras are carried over. The launch intent's action
        // and flags are not copied.
        intent.setData(originalIntent.getData());
        intent.setComponent(originalIntent.getComponent());
        intent.setPackage(getApplication().getPackageName());
        if (originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        startActivity(intent);
        // Zero enter and exit animations make the step from this screen to the target look like a
        // single launch.
        overridePendingTransition(0, 0);
        finish();
    }

    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog();
        }
        agreementDialog.enableNegativeButton();
        showDialogFragment(this, agreementDialog, "agreementDialog");
    }

    private void showDialogFragment(FragmentActivity activity, Fragment fragment, String tag) {
        // Returns early when the fragment is already added or a fragment with the same tag exists,
        // so repeated calls never stack two dialogs.
        if (activity == null || fragment == null || TextUtils.isEmpty(tag) || fragment.isAdded()) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
        // the activity state has been saved.
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, since a newer instance may already have
        // replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPositiveButtonClick(View v) {
        // Set before relaunching, so the instrumentation stops sending the next activity creation
        // back to this screen.
        AgreementInstrumentation.affirmed = true;
        SP.putBoolean(this, AGREEMENT_AFFIRMED_KEY, true);
        StorageUtil.putSharedValue(this, "20200320_PRIVACY_SAVE_KEY", "\"1\"", 1);
        launchMainActivity();
    }

    @Override
    public void onNegativeButtonClick(View v) {
        AgreementInstrumentation.affirmed = false;
        SP.putBoolean(this, AGREEMENT_AFFIRMED_KEY, false);
        System.exit(0);
    }
}
