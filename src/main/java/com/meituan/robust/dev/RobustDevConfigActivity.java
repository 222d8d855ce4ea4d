/*
 * Developer settings screen with a test-environment switch, an entry to the patch list and the
 * stored APK hash. On start it probes the patch test server and closes itself if the server cannot
 * be reached. Turning the switch on saves the setting and probes again, and a failed probe turns
 * the switch back off. Probes run in FetchPatchServerTask on the shared thread pool and use the
 * activity's OkHttpClient.
 */
package com.meituan.robust.dev;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.sankuai.saas.foundation.appevent.util.ApkHashUtils;
import com.meituan.robust.assistant.HostConfig;
import com.squareup.okhttp.OkHttpClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RobustDevConfigActivity extends AppCompatActivity {

    /**
     * isNeedFinish marks the startup probe, which shows the progress bar and closes the screen on
     * failure. isSwitchOn marks a probe tied to the switch, which keeps the switch disabled while
     * it runs and reports the result in a snackbar.
     */
    static class FetchPatchServerTask extends AsyncTask<Void, Void, Boolean> {

        private OkHttpClient client;
        private boolean isNeedFinish;
        private boolean isSwitchOn;
        private WeakReference<RobustDevConfigActivity> developerActivityReference;

        FetchPatchServerTask(RobustDevConfigActivity developerActivity, boolean needFinish, boolean switchOn) {
            this.developerActivityReference = new WeakReference<>(developerActivity);
            // The client is copied now, so doInBackground never needs the activity.
            this.client = developerActivity.client;
            this.isNeedFinish = needFinish;
            this.isSwitchOn = switchOn;
        }

        @Override
        protected void onPreExecute() {
            RobustDevConfigActivity developerActivity = developerActivityReference.get();

            if (developerActivity != null && !developerActivity.isFinishing()) {
                developerActivity.loadingProgressBar.setVisibility((isNeedFinish ? View.VISIBLE : View.GONE));
                if (!isNeedFinish && isSwitchOn) {
                    Snackbar.make(developerActivity.patchListTextView, "尝试连接补丁测试服务器，连接中...", Snackbar.LENGTH_SHORT).show();
                    developerActivity.testEnvironmentSwitch.setEnabled(false);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return DevModeUtils.canConnectPatchTestServer(client);
        }

        @Override
        protected void onPostExecute(Boolean canConnect) {
            RobustDevConfigActivity developerActivity = developerActivityReference.get();

            if (developerActivity != null && !developerActivity.isFinishing()) {
                if (isNeedFinish) {
                    if (!canConnect) {
                        developerActivity.finish();
                        return;
                    } else {
                        developerActivity.loadingProgressBar.setVisibility(View.GONE);
                    }
                }
                // Example: the user turns the switch on and the probe fails. isNeedFinish is
                // false, so the switch is enabled again and unchecked, and the unchecking fires
                // the switch listener, which saves test mode as off.
                if (isSwitchOn) {
                    developerActivity.testEnvironmentSwitch.setEnabled(true);
                    if (canConnect) {
                        Snackbar.make(developerActivity.patchListTextView, "成功连接上补丁测试服务器", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(developerActivity.patchListTextView, "连接补丁测试服务器失败，请确保已连上公司内网", Snackbar.LENGTH_SHORT).show();
                        developerActivity.testEnvironmentSwitch.setChecked(false);
                    }
                }
            }
        }
    }

    private ProgressBar loadingProgressBar;
    private Switch testEnvironmentSwitch;
    private TextView patchListTextView;
    private TextView hashValueTextView;
    private OkHttpClient client;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        client = new OkHttpClient();
        // With 300 ms allowed for each of connect, read and write, an unreachable server makes the
        // probe fail quickly.
        client.setConnectTimeout(300, TimeUnit.MILLISECONDS);
        client.setReadTimeout(300, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(300, TimeUnit.MILLISECONDS);

        setContentView(R.layout.robust_activity_dev_config);

        loadingProgressBar = findViewById(R.id.loading);
        testEnvironmentSwitch = findViewById(R.id.switch_test_environment);
        patchListTextView = findViewById(R.id.patch_list);
        hashValueTextView = findViewById(R.id.hash_value);

        // The switch is set from the saved flag before its listener is attached, so this first
        // setChecked neither writes the setting back nor starts a second probe.
        boolean testMode = HostConfig.isTestEnvironment(getApplicationContext());
        testEnvironmentSwitch.setChecked(testMode);

        // Startup probe: a failure here finishes the activity whether or not test mode was on.
        tryConnectTestEnvironment(true, testMode);

        testEnvironmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostConfig.switchTestEnvironment(getApplicationContext(), isChecked);
                // Turning the switch off only saves the setting; no probe is made.
                if (isChecked) {
                    tryConnectTestEnvironment(false, true);
                }
            }
        });

        findViewById(R.id.patch_list_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent patchListActivityIntent = new Intent(RobustDevConfigActivity.this, PatchListActivity.class);
                RobustDevConfigActivity.this.startActivity(patchListActivityIntent);
            }
        });

        hashValueTextView.setText(ApkHashUtils.readRobustApkHash(getApplicationContext()));

    }

    private void tryConnectTestEnvironment(boolean isNeedFinish, boolean isSwitchOn) {
        new FetchPatchServerTask(this, isNeedFinish, isSwitchOn)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
