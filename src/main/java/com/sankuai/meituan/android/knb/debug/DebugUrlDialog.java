/*
 * Debug dialog that shows a URL with two actions. One copies the URL to the clipboard through
 * ClipboardUtil. The other opens a validator page in a browser, with the URL passed as an encoded
 * query parameter. onCreate reads the URL once, so setUrl must be called before the dialog is
 * created.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.clipboard.ClipboardUtil;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.util.UIUtil;

import java.net.URLEncoder;

public class DebugUrlDialog extends DebugBaseDialog {
    private String mUrl;

    /**
     * Ends in "url=", so the encoded URL appended to it becomes that parameter's value.
     */
    private final static String VALIDATE_URL = "https://m.example/proxy/cases/url-validator/index.html?url=";

    public DebugUrlDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knb_view_debug_url_dialog);
        TextView urlTxt = (TextView) findViewById(R.id.txt_url);
        urlTxt.setText(mUrl);
        final TextView copyTxt = (TextView) findViewById(R.id.txt_copy);
        copyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from initialising or writing the clipboard is caught and shown in
                // a toast together with its message.
                try {
                    ClipboardUtil.init(getContext());
                    ClipboardUtil
                            .setText((CharSequence) mUrl, "knb");
                    UIUtil.showShortToast(copyTxt, getContext().getString(R.string.knb_debug_save_to_clip));
                } catch (Exception e) {
                    UIUtil.showShortToast(copyTxt, "复制内容失败，原因：" + e.getMessage());
                }
            }
        });
        TextView doctorTxt = (TextView) findViewById(R.id.txt_doctor);
        doctorTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在浏览器中打开Url检测网页
                Uri uri = Uri.parse(VALIDATE_URL + URLEncoder.encode(mUrl));
                // URLEncoder turns reserved characters into escapes, e.g. "a b&c" becomes
                // "a+b%26c", so the whole URL reaches the validator as one value; ACTION_VIEW lets
                // the system choose an app to open the https page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
    }


    public DebugUrlDialog setUrl(String url) {
        mUrl = url;
        return this;
    }
}
