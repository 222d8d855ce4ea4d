/*
 * Gates app startup on privacy consent. It shows a non-cancelable agreement dialog. On acceptance
 * it records consent, runs app initialization and relaunches the activity that was originally
 * requested. The class implements BaseAgreementDialog.BtnClickListener so AgreementDialog can
 * report button clicks back to it, and rejection records refusal and ends the process.
 */
package com.sankuai.saas.foundation.boot.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dianping.titans.utils.StorageUtil;
import com.sankuai.saas.common.util.SP;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.boot.safemode.DefendUtils;

/**
 * Function:隐私UI实现
 */
public class AgreementActivity extends AppCompatActivity implements BaseAgreementDialog.BtnClickListener {
    /**
     * Preference key under which the consent decision is stored as a boolean through SP.
     */
    public static final String AGREEMENT_AFFIRMED = "agreement_affirmed";

    /**
     * Most recently created instance. onCreate finishes the previous one, so repeated redirections
     * to this screen do not stack agreement screens.
     */
    private static AgreementActivity currentShowingInstance;

    private AgreementDialog agreementDialog;

    /**
     * Initialization runs before startActivity so the target activity starts with the app already
     * initialized. The new intent copies only data, component, package and extras from the intent
     * this activity was created with. Because AgreementInstrumentation.agreementAffirmed is
     * already true here, that component is instantiated as itself instead of being redirected back
     * to this screen.
     */
    private void continueLaunchProcess() {
        InitManager.getInstance().init((CommonApplication) getApplication());

        Intent intent = getIntent();
        Intent newIntent = new Intent();
        newIntent.setData(intent.getData());
        newIntent.setComponent(intent.getComponent());
        newIntent.setPackage(getApplication().getPackageName());
        if (intent.getExtras() != null) {
            newIntent.putExtras(intent.getExtras());
        }
        startActivity(newIntent);
        // Zero enter and exit animations keep the handoff to the real activity from being visible.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The dialog is cached per activity instance, and its negative button is re-enabled before
     * each show so a reused dialog can be tapped again.
     */
    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog();
        }
        agreementDialog.reuseNegativeBtn();
        showDialogFragmentOnce(this, agreementDialog, "agreementDialog");
    }

    /**
     * 保证Dialog只弹出一次
     *
     * @param activity
     * @param dialogFragment
     */
    private void showDialogFragmentOnce(FragmentActivity activity, Fragment dialogFragment, String tag) {
        // Returns without adding anything when an argument is missing, when this fragment is
        // already added, or when the manager already holds a fragment with the same tag, for
        // example one restored after the activity was recreated.
        if (activity == null || dialogFragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        if (dialogFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            return;
        }
        fragmentManager.beginTransaction().add(dialogFragment, tag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (currentShowingInstance != null) {
            currentShowingInstance.finish();
        }
        currentShowingInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_common_app_activity_agreement);
        showAgreementDialog();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points at this instance, since a newer
        // instance may already have replaced it in onCreate.
        if (currentShowingInstance == this) {
            currentShowingInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNegativeButtonClick(View view) {
        // Refusal is written to the same three places as acceptance before the process is
        // terminated.
        DefendUtils.saveAgreement(this, false);
        AgreementInstrumentation.agreementAffirmed = false;
        SP.putBoolean(this, AGREEMENT_AFFIRMED, false);
        System.exit(0);
    }

    @Override
    public void onPositiveButtonClick(View view) {
        DefendUtils.saveAgreement(this, true);
        // The static flag must be true before continueLaunchProcess runs; otherwise the
        // instrumentation would redirect the relaunched activity back here.
        AgreementInstrumentation.agreementAffirmed = true;
        SP.putBoolean(this, AGREEMENT_AFFIRMED, true);
        // Also stores a shared value through StorageUtil under a fixed key when consent is given.
        StorageUtil.putSharedValue(this, "20200320_PRIVACY_SAVE_KEY", "\"1\"", 1);
        continueLaunchProcess();
    }
}
