/*
 * Warning screen for an unavailable account, built from the code, message and URL that start puts
 * into extras. Code 20027 shows the forbid image with the message. Code 20032 shows the
 * no-authority image, the message and the copy button. Any other code leaves the layout as it is.
 * The copy button opens url through ACTION_VIEW.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

public class IAMWarningActivity extends BaseActivity {

    public static final String urlKey = "intent_key_url";
    public static final String msgKey = "intent_key_msg";
    public static final String codeKey = "intent_key_code";

    private int code;
    private String msg, url;

    public static void start(Activity activity, int code, String msg, String url) {
        Intent intent = new Intent(activity, IAMWarningActivity.class);
        intent.putExtra(codeKey, code);
        intent.putExtra(msgKey, msg);
        intent.putExtra(urlKey, url);
        activity.startActivity(intent);
    }


    private void initView() {
        ImageView imageView = findViewById(R.id.mImageView);
        TextView textView = findViewById(R.id.mText);
        TextView copyButton = findViewById(R.id.mCopyBtn);

        // For codes other than these two, neither the image nor the message is set, so msg is not
        // shown.
        if (code == 20027) {
            imageView.setImageResource(R.drawable.ic_iam_forbid);
            textView.setText(msg);
        } else if (code == 20032) {
            imageView.setImageResource(R.drawable.ic_iam_no_authority);
            textView.setText(msg);
            copyButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener is attached for every code, but only code 20032 makes the button visible
        // here.
        findViewById(R.id.mCopyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty url makes the tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    IAMWarningActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_warning);

        Utils.logDebug(this, "打开了账号不可用的页面");

        // A missing code extra defaults to 20027, so the forbid branch is taken.
        code = getIntent().getIntExtra(codeKey, 20027);
        msg = getIntent().getStringExtra(msgKey);
        url = getIntent().getStringExtra(urlKey);
        initView();
    }
}
