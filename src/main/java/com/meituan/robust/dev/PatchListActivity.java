/*
 * Lists the sorted patches and lets the user switch each one on or off. A switch change reported
 * by the adapter starts a PatchToggleTask on the shared thread pool, and that task calls
 * DevModeUtils off the main thread. When the task finishes, it shows the outcome in a toast and
 * refreshes the list, so each row is redrawn from its patch's applied flag.
 */
package com.meituan.robust.dev;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.robust.Patch;
import com.meituan.robust.assistant.PatchManipulateImpl;

import java.lang.ref.WeakReference;
import java.util.List;

public class PatchListActivity extends AppCompatActivity {

    private List<Patch> patchList;
    private ListView patchListView;
    private PatchListAdapter patchListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.robust_activity_patch_list);

        patchListView = findViewById(R.id.patch_list_view);
        patchListAdapter = new PatchListAdapter(PatchManipulateImpl.getSortedPatches());

        patchListAdapter.setPatchToggleListener(new PatchListAdapter.PatchToggleListener() {
            @Override
            public void onCheckedChanged(boolean enablePatch, Patch patch) {
                togglePatch(enablePatch, patch);
            }
        });

        patchListView.setAdapter(patchListAdapter);
        patchListView.setEmptyView(findViewById(R.id.empty_list_item));
    }

    private void togglePatch(boolean enablePatch, Patch patch) {
        new PatchToggleTask(enablePatch, patch, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the activity only weakly so a running task does not keep a closed screen alive. Each
     * callback fetches it again and skips its work when it is gone; the UI callbacks also skip it
     * while the activity is finishing.
     */
    static class PatchToggleTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<PatchListActivity> patchListActivityRef;
        private boolean enablePatch;
        private Patch patch;
        private Toast toast;

        public PatchToggleTask(boolean enablePatch, Patch patch, PatchListActivity patchListActivity) {
            this.enablePatch = enablePatch;
            this.patch = patch;
            patchListActivityRef = new WeakReference<>(patchListActivity);
        }

        @Override
        protected void onPreExecute() {
            PatchListActivity patchListActivity = patchListActivityRef.get();
            if (patch != null && patchListActivity != null && !patchListActivity.isFinishing()) {
                // The message is the patch name followed by "applying patch..." or "reverting
                // patch...", and the same toast object is reused for the final result.
                String message = patch.getName() + (enablePatch ? "补丁应用中..." : "补丁撤销中...");
                toast = Toast.makeText(patchListActivity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            PatchListActivity patchListActivity = patchListActivityRef.get();
            // If the activity is gone, the patch is left alone and the task reports failure.
            if (patch != null && patchListActivity != null) {
                Context applicationContext = patchListActivity.getApplicationContext();
                if (enablePatch) {
                    return DevModeUtils.enablePatch(applicationContext, patch);
                } else {
                    return DevModeUtils.disablePatch(applicationContext, patch);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            PatchListActivity patchListActivity = patchListActivityRef.get();
            if (patch != null && patchListActivity != null && !patchListActivity.isFinishing()) {
                String message = new StringBuilder(patch.getName())
                        .append(enablePatch ? "补丁应用" : "补丁撤销")
                        .append(success ? "成功" : "失败")
                        .toString();
                toast.setText(message);
                toast.show();
                // Redrawing binds every switch from isAppliedSuccess again, so after a failed
                // toggle the switch returns to the patch's real state.
                patchListActivity.patchListAdapter.notifyDataSetChanged();
            }
        }
    }
}
