/*
 * Shows a verification screen for one account, with a circular avatar, the account name and an
 * action button whose text follows the current type, SMS code or face. loginWays holds the other
 * ways the user can switch to. The current type's key is removed on creation and switchLoginType
 * swaps keys on each change, so loginType and the list must always change together. The switch
 * button acts directly when one alternative is left and otherwise opens a bottom sheet, and
 * choosing "pwd" closes the screen. The more button offers another account, feedback contacts and
 * password reset through DialogManager bottom sheets.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 授权验证用户登录的Activity
 */
public class AuthGetActivity extends AppCompatActivity {

    // 短信类型的验证码
    public static final int TYPE_SMS_CODE = 0;
    // 刷脸类型
    public static final int TYPE_FACE = 1;

    // 当前页面的类型
    private int loginType = TYPE_SMS_CODE;
    // 当前页面的用户账号
    private String account;
    // 当前页面的用户头象
    private String imgUrl;
    // 登录方式
    private List<String> loginWays;
    // 对话框管理器
    private DialogManager dialogManager;
    // 更多操作
    private TextView moreBtn;
    // 登录按钮
    private Button actionBtn;
    // 账户显示
    private TextView accountText;
    // 切换验证方式
    private TextView switchAuthBtn;
    // 显示用户头象的控件
    private ImageView avatarImg;

    /**
     * 启动当前的Activity，方便外部启动Activity
     */
    public static void start(Activity activity, int type, String account, String imgUrl, ArrayList<String> loginWays) {
        // The extras are read back in onCreate under the same keys "type", "account", "imgUrl" and
        // "loginWays", so a key changed here must be changed there too. The fade transition is set
        // both here and in onCreate.
        Intent startIntent = new Intent(activity, AuthGetActivity.class);
        startIntent.putExtra("type", type);
        startIntent.putExtra("account", account);
        startIntent.putExtra("imgUrl", imgUrl);
        startIntent.putExtra("loginWays", loginWays);
        activity.startActivity(startIntent);
        activity.overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_get);
        overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        //设置页面的类型
        loginType = getIntent().getIntExtra("type", 0);
        account = getIntent().getStringExtra("account");
        imgUrl = getIntent().getStringExtra("imgUrl");
        loginWays = getIntent().getStringArrayListExtra("loginWays");
        // A missing list becomes an empty one, so the later remove, add, get and size calls need
        // no null checks.
        if (loginWays == null) {
            loginWays = new ArrayList<>();
        }
        dialogManager = new DialogManager(this);

        // Each cast must match the view type declared in activity_auth_get; a mismatch throws
        // ClassCastException when the screen is created.
        moreBtn = (TextView) findViewById(R.id.mMoreBtn);
        actionBtn = (Button) findViewById(R.id.mActionBtn);
        accountText = (TextView) findViewById(R.id.mAccountText);
        switchAuthBtn = (TextView) findViewById(R.id.mSwitchAuthBtn);
        avatarImg = (ImageView) findViewById(R.id.mAvatarImg);

        // 加载用户头象
        Glide.with(this).load(imgUrl)
                .placeholder(R.drawable.ic_default_portrait).error(R.drawable.ic_default_portrait)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(this)}).into(avatarImg);
        // 设置用户信息
        accountText.setText(account);
        // A missing type extra is read as 0 and lands in the SMS branch. remove(Object) drops only
        // the first equal entry. Example: ["smsCode","face","pwd"] with the face type becomes
        // ["smsCode","pwd"].
        if (loginType == TYPE_FACE) {
            loginWays.remove("face");
        } else if (loginType == TYPE_SMS_CODE) {
            loginWays.remove("smsCode");
        }
        // When password is the only alternative, the switch button is labelled as password login,
        // which matches the click handler that closes this screen for "pwd".
        if (loginWays.size() == 1 && "pwd".equals(loginWays.get(0))) {
            switchAuthBtn.setText(getString(R.string.password_login));
        }
        updateActionText();
        bindListeners();
    }

    /**
     * 根据当前选择的登录类型改变文字
     */
    private void updateActionText() {
        // Only the two known types set a label; any other type value leaves the button text as the
        // layout defines it.
        if (loginType == TYPE_FACE) {
            actionBtn.setText("刷脸登录");
        } else if (loginType == TYPE_SMS_CODE) {
            actionBtn.setText("获取验证码");
        }
    }

    /**
     * 切换登录类型，并更新可选的登录方式
     */
    private void switchLoginType(int newType) {
        // Puts the outgoing type's key back at the end of the list, then removes the incoming one.
        // Example: SMS type with ["face"] switching to face gives ["face","smsCode"] and then
        // ["smsCode"]. Any newType other than TYPE_FACE removes "smsCode", and appending changes
        // the order in which the dialog lists the ways.
        if (loginType == TYPE_FACE) {
            loginWays.add("face");
        } else if (loginType == TYPE_SMS_CODE) {
            loginWays.add("smsCode");
        }
        loginWays.remove(newType == TYPE_FACE ? "face" : "smsCode");
        loginType = newType;
        updateActionText();
    }

    /**
     * 绑定按钮的事件监听
     */
    private void bindListeners() {
        //切换授权方式
        switchAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有一种情况，就直接切换过去，不弹出窗口
                if (loginWays.size() == 1) {
                    // With exactly one alternative the click acts on it without a dialog; an
                    // unrecognised key makes the click do nothing.
                    if ("face".equals(loginWays.get(0))) {
                        switchLoginType(TYPE_FACE);
                    } else if ("smsCode".equals(loginWays.get(0))) {
                        switchLoginType(TYPE_SMS_CODE);
                    } else if ("pwd".equals(loginWays.get(0))) {
                        // For "pwd" no new screen is opened; this one closes with the same fade it
                        // used on entry.
                        finish();
                        overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
                    }
                } else {
                    // Two or more alternatives go to the dialog, and so does an empty list, for
                    // which showLoginWaysDialog shows nothing.
                    showLoginWaysDialog();
                }
            }
        });

        //点击当前用按钮
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SMS type reacts here; in the face type a click on this button does
                // nothing.
                if (loginType == TYPE_SMS_CODE) {
                    VerifyAccountAndPhoneActivity.startAccountLogin(AuthGetActivity.this, account);
                }
            }
        });

        //点击更多按钮
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of the items fixes the positions handled below: 0 is another account,
                // 1 is feedback and 2 is forgot password.
                List<SpannableStringBuilder> menuData = new ArrayList<>();
                menuData.add(new SpannableStringBuilder(getString(R.string.login_other_account)));
                menuData.add(new SpannableStringBuilder(getString(R.string.feed_back)));
                menuData.add(new SpannableStringBuilder(getString(R.string.forget_pass)));
                dialogManager.showSpannableBottomSheet(menuData, new DialogManager.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        dialogManager.dismissDialogs();
                        if (position == 0) {
                            //登录其他账号
                            Intent intent = new Intent(AuthGetActivity.this, JTLoginActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP brings an existing
                            // JTLoginActivity in the task to the front and removes the activities
                            // above it instead of stacking a new instance; this screen is finished
                            // as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else if (position == 1) {
                            // 问题反馈
                            showContactDialog();
                        } else if (position == 2) {
                            //忘记密码
                            VerifyAccountAndPhoneActivity.startForgetPassword(AuthGetActivity.this, account, 2);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示联系6000的Dialog
     */
    private void showContactDialog() {
        // Each label starts with four spaces, and an ImageSpan over characters 0 and 1 draws the
        // icon in place of the first two, leaving two spaces before the text. Position 0 sends
        // mail and position 1 places a call.
        List<SpannableStringBuilder> menuData = new ArrayList<>();
        SpannableStringBuilder iconSpan0 = new SpannableStringBuilder("    " + getString(R.string.send_mail_to_6000));
        iconSpan0.setSpan(new ImageSpan(this, R.drawable.ic_email), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuData.add(iconSpan0);
        SpannableStringBuilder iconSpan1 = new SpannableStringBuilder("    " + getString(R.string.tel_to_6000));
        iconSpan1.setSpan(new ImageSpan(this, R.drawable.ic_tel), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuData.add(iconSpan1);
        dialogManager.showSpannableBottomSheet(menuData, new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialogManager.dismissDialogs();
                if (position == 0) {
                    Utils.sendMail(AuthGetActivity.this);
                } else if (position == 1) {
                    Utils.callPhone(AuthGetActivity.this);
                }
            }
        });
    }

    /**
     * 显示选择登录账号方式的Dialog
     */
    private void showLoginWaysDialog() {
        // Rows are built in loginWays order, so a clicked position indexes the same list. An empty
        // list shows no dialog, and positions outside the list are ignored.
        if (loginWays.size() > 0) {
            List<SpannableStringBuilder> authWays = new ArrayList<>();
            for (String way : loginWays) {
                authWays.add(new SpannableStringBuilder(Utils.getAuthWayName(this, way)));
            }
            dialogManager.showSpannableBottomSheet(authWays, new DialogManager.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    dialogManager.dismissDialogs();
                    if (position < 0 || position >= loginWays.size()) {
                        return;
                    }
                    String type = loginWays.get(position);
                    if ("face".equals(type)) {
                        switchLoginType(TYPE_FACE);
                    } else if ("smsCode".equals(type)) {
                        switchLoginType(TYPE_SMS_CODE);
                    } else if ("pwd".equals(type)) {
                        //密码登录
                        finish();
                        overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
                    }
                }
            });
        }
    }
}
