/*
 * Debug dialog that shows the current URL and offers two actions: copy it to the clipboard, or
 * open it in a browser on an external URL validator page. The url and an optional toast service
 * are set through chained setters and read when a button is clicked; the text view is filled once
 * in onCreate.
 */
package com.sankuai.titans.base.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.clipboard.ClipboardUtil;
import com.sankuai.titans.base.R;
import com.sankuai.titans.base.Titans;
import com.sankuai.titans.protocol.services.IToastService;

import java.net.URLEncoder;

public class DebugUrlDialog extends TitansDebugBaseDialog {
    private static final String URL_VALIDATOR_URL = "https://tools.example/proxy/cases/url-validator/index.html?url=";
    private String url;

    /**
     * Optional; when null, copy success and failure show no toast, though failures are still
     * reported to statistics.
     */
    private IToastService toastService;

    public DebugUrlDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titans_debug_url_dialog);
        TextView urlView = findViewById(R.id.txt_url);
        urlView.setText(url);
        TextView copyView = findViewById(R.id.txt_copy);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardUtil.init(getContext());
                    // Any exception from clipboard setup or the write is caught, shown with its
                    // message in a toast and reported as an exception.
                    ClipboardUtil.setText((CharSequence) url, "knb");
                    if (toastService != null)
                        toastService.showToast(v, getContext().getString(R.string.titans_debug_save_to_clip));
                } catch (Exception e) {
                    if (toastService != null)
                        toastService.showToast(v, getContext().getString(R.string.titans_debug_save_to_clip_error, e.getMessage()));
                    Titans.getServiceManager().getStatisticsService().reportException("DebugUrlDialog", "onCreate", e);
                }
            }
        });
        TextView doctorView = findViewById(R.id.txt_doctor);
        doctorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is URL-encoded so that its own query characters stay inside the url
                // parameter of the validator page.
                Uri uri = Uri.parse(URL_VALIDATOR_URL + URLEncoder.encode(url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });

    }

    public DebugUrlDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public DebugUrlDialog setToastService(IToastService toastService) {
        this.toastService = toastService;
        return this;
    }
}
