/*
 * Red box dialog with an extra button that sends the shown stack to a remote symbolication
 * service. It then replaces the list with the frames that come back. a(message, stack) stores the
 * message and frames before delegating, so until it runs the button only shows a toast. Requests
 * share one OkHttpClient, created lazily in a static field and reused by all instances. A progress
 * dialog is shown while a request runs. The shown result paths end in showToast, which dismisses
 * that dialog on the UI thread.
 */
package com.facebook.react.devsupport;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.R;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRNRedBoxDialog extends RedBoxDialog {

    /**
     * Timeouts are 60 s to connect and 20 s to read; a write timeout of 0 means OkHttp applies
     * none.
     */
    private static final int CONNECT_TIMEOUT_MS = 60000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static OkHttpClient httpClient;
    private String errorMessage;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * dialog's context here.
     */
    private ProgressDialog progressDialog = new ProgressDialog(getContext());
    private StackFrame[] stackFrames;

    protected MRNRedBoxDialog(Context context, DevSupportManager devSupportManager, @Nullable RedBoxHandler redBoxHandler) {
        super(context, devSupportManager, redBoxHandler);
        progressDialog.setMessage("反解中...");
        initSolutionButton(context);
    }

    private void initSolutionButton(Context context) {
        // The button is inflated into the dismiss button's parent so it sits beside it; that
        // parent must be a LinearLayout or the cast fails.
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.rn_redbox_dismiss_button).getParent();
        getLayoutInflater().inflate(R.layout.mrn_dev_redbox_solution_button, buttonLayout);
        findViewById(R.id.rn_redbox_solution_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                symbolicateStack();
            }
        });
    }

    private synchronized void symbolicateStack() {
        if (stackFrames == null) {
            showToast("参数不全，无法反解");
            return;
        }
        progressDialog.show();
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        }
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject req = new JSONObject();
        try {
            String env = MRNBundleEnvironment.getEnvironment(getContext());
            // Maps "product" to "production" and passes any other environment name through
            // unchanged.
            req.put("env", "product".equals(env) ? "production" : env);
            req.put("app", AppProvider.getInstance().getAppName());
            req.put("platform", "Android");
            JSONArray stacks = new JSONArray();

            for (StackFrame frame : stackFrames) {
                JSONObject stack = new JSONObject();
                String file = frame.a();
                int i = file.lastIndexOf("/");
                i = file.lastIndexOf("/", i - 1);
                file = file.substring(i + 1);
                stack.put("file", file);
                stack.put("lineNumber", frame.c());
                stack.put("column", frame.d());
                stack.put("method", frame.b());
                stacks.put(stack);
            }
            req.put("stack", stacks);
        } catch (Throwable e) {
            showToast("反解失败" + "\n" + e.getMessage());
            e.printStackTrace();
            return;
        }
        RequestBody body = RequestBody.create(mediaType, req.toString());
        Request request = new Request.Builder()
                .post(body)
                .url("https://sourcemap.example/api/fworks-runtime/MRN/sourcemap/symbolicate")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("反解失败" + "\n" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read outside the try, so an IOException here is thrown from onResponse and not
                // turned into a toast.
                String respStr = response.body().string();
                try {
                    JSONObject respJsonObj = new JSONObject(respStr);
                    // The JSON "code" field must be 200; the HTTP status itself is not checked.
                    if (respJsonObj.getInt("code") != 200) {
                        showToast("反解失败");
                        return;
                    }
                    JSONArray stacks = respJsonObj.getJSONArray("data");
                    JSONArray newStacks = new JSONArray();
                    for (int i = 0; i < stacks.length(); i++) {
                        JSONObject stack = stacks.getJSONObject(i);
                        JSONObject newStack = new JSONObject();
                        // Renames the server keys line, name and source to lineNumber, methodName
                        // and file before the array is passed to StackTraceHelper.a.
                        newStack.put("column", stack.getInt("column"));
                        newStack.put("lineNumber", stack.getInt("line"));
                        newStack.put("methodName", stack.getString("name"));
                        newStack.put("file", stack.getString("source"));
                        newStacks.put(newStack);
                    }
                    final StackFrame[] stack = StackTraceHelper.a(newStacks);
                    // The adapter swap must run on the UI thread, since this callback runs on an
                    // OkHttp thread.
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("反解成功~~");
                            // Pairs the new frames with the message saved in a(message, stack).
                            a.setAdapter(new StackAdapter(errorMessage, stack));
                        }
                    });
                } catch (Throwable e) {
                    showToast("反解失败" + "\n" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void showToast(final String msg) {
        // Runs directly when already on the UI thread and posts otherwise, so callers on any
        // thread can use it.
        if (UiThreadUtil.isOnUiThread()) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void a(String message, StackFrame[] stack) {
        // Saved before the base call so the solution button has the message and frames to send.
        errorMessage = message;
        stackFrames = stack;
        super.a(message, stack);
    }

}
