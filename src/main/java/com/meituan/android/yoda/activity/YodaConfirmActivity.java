/*
 * Hosts the verify pages of one verification, named by the request code in its intent. onCreate
 * applies the intent's theme or the UI config's, installs a frame container and registers the page
 * creators; only on a fresh start does it show group 0. showGroup reads the CallerPackage that
 * Global holds for the request code, takes the creator of the group's first type, and either shows
 * the page as a dialog or puts it in the container. Pages call switchType to move to another group
 * and openPage to push a web page. Back goes first to registered lifecycle callbacks, then to the
 * back stack, and finally releases the package and reports cancel, as endWithError releases it and
 * reports an error.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBankCardFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteIDCardFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.NewImgSelectionVerifyFragment;
import com.meituan.android.yoda.fragment.NineDiagramDialogFragment;
import com.meituan.android.yoda.fragment.SimpleWebViewFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IVerifyNavigator;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The verify pages' activity (image captcha 1, the slider 71, the nine-diagram 103 and the image selection 130, as dialogs over it; SMS code 4, voice code 40, password 18, the bound phone's hidden digits 87, the birthday 89, the merchant trade number's last four 97, the ID card's last six 110, the bank card's last six 111, the real name's hidden characters 100): shows the page of the verification's first verify group (its
 * first type), switches groups on the page's request, and tells the caller's listener when the
 * user leaves (cancel). A verification whose page data is gone, or whose type has no page here,
 * ends with an error.
 */
public class YodaConfirmActivity extends AppCompatActivity implements IVerifyNavigator, IActivityLifecycleController {
    /**
     * Callbacks registered by pages; copy-on-write, so a callback may unregister itself while
     * onActivityResult or onBackPressed iterates over the list.
     */
    private final List<IActivityLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private String requestCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A theme id above 0 from the intent wins (ConfirmFactory passes -1 to mean the SDK's);
        // otherwise the UI config's theme is used. setTheme comes before super.onCreate so the
        // window is built with it.
        int theme = getIntent().getIntExtra("theme", -1);
        setTheme(theme > 0 ? theme : UIConfigEntrance.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);
        // The container has a fixed id so replace transactions, and fragments restored after
        // recreation, can find it.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.yoda_confirm_container);
        setContentView(container);
        // Creators must be registered before any page is shown, since showGroup looks them up by
        // type.
        registerPages();
        requestCode = getIntent().getStringExtra("request_code");
        Recorder.recordActivity(this);
        // After recreation the fragment manager restores the shown page itself; showing group 0
        // again would add a second page.
        if (savedInstanceState == null) {
            showGroup(0);
        }
    }

    /** The verify pages this SDK build has, by verify type. */
    private static void registerPages() {
        // Runs on every onCreate, registering the same 13 types each time. Each creator pairs a
        // verify type from the page data with the tag the page is shown under and a factory for a
        // new page.
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "sms";
            }

            @Override
            public int getType() {
                return 4;
            }

            @Override
            public Fragment create() {
                return new SmsFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "voice";
            }

            @Override
            public int getType() {
                return 40;
            }

            @Override
            public Fragment create() {
                return new VoiceFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "pwd";
            }

            @Override
            public int getType() {
                return 18;
            }

            @Override
            public Fragment create() {
                return new PwdFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "completePhone";
            }

            @Override
            public int getType() {
                return 87;
            }

            @Override
            public Fragment create() {
                return new CompletePhoneFragment();
            }
        });
        // Whether a page shows as a dialog is decided in showGroup by the fragment's class, not by
        // its registration here.
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "captcha";
            }

            @Override
            public int getType() {
                return 1;
            }

            @Override
            public Fragment create() {
                return new CaptchaDialogFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "slider";
            }

            @Override
            public int getType() {
                return 71;
            }

            @Override
            public Fragment create() {
                return new SliderDialogFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "nineDiagram";
            }

            @Override
            public int getType() {
                return 103;
            }

            @Override
            public Fragment create() {
                return new NineDiagramDialogFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "newImgSelection";
            }

            @Override
            public int getType() {
                return 130;
            }

            @Override
            public Fragment create() {
                return new NewImgSelectionVerifyFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "completeBirthday";
            }

            @Override
            public int getType() {
                return 89;
            }

            @Override
            public Fragment create() {
                return new CompleteBirthdayFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "completeIdCard";
            }

            @Override
            public int getType() {
                return 110;
            }

            @Override
            public Fragment create() {
                return new CompleteIDCardFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "completeBankCard";
            }

            @Override
            public int getType() {
                return 111;
            }

            @Override
            public Fragment create() {
                return new CompleteBankCardFragment();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "merchantTradeNumber";
            }

            @Override
            public int getType() {
                return 97;
            }

            @Override
            public Fragment create() {
                return new MerchantTradeNumber();
            }
        });
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "completeName";
            }

            @Override
            public int getType() {
                return 100;
            }

            @Override
            public Fragment create() {
                return new CompleteNameFragment();
            }
        });
    }

    private void showGroup(int groupIndex) {
        // Without the package, or without its groups, there is nothing to show, so the
        // verification ends with the default error.
        CallerPackage callerPackage = Global.get(requestCode);
        if (callerPackage == null || callerPackage.verifyGroups == null) {
            endWithError(Utils.getDefaultError());
            return;
        }
        // Only a group's first type is shown: e.g. a group [4, 40] opens the SMS page and 40 is
        // not used here.
        List<Integer> types = callerPackage.verifyGroups.get(groupIndex);
        // An empty group, or a type the lookup gives no creator for, is treated as unsupported and
        // ends the verification with that error.
        ICreator<? extends Fragment> creator = types.isEmpty() ? null : FragmentManager.getInstance().get(types.get(0));
        if (creator == null) {
            endWithError(new Error(-1, getString(R.string.yoda_error_unsupported_type)));
            return;
        }
        Fragment page = creator.create();
        // The arguments carry the request code and the group index to the page.
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        args.putInt("list_index", groupIndex);
        page.setArguments(args);
        if (page instanceof DialogFragment) {
            // A dialog page (the image captcha, the slider) shows over this activity, which it ends as it goes.
            ((DialogFragment) page).show(getSupportFragmentManager(), creator.getTag());
            return;
        }
        // A full page replaces whatever is in the container with no back stack entry, so after a
        // group switch Back does not return to the previous group. Allowing state loss lets a
        // switch that arrives after onSaveInstanceState still commit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.yoda_confirm_container, page, creator.getTag())
                .commitAllowingStateLoss();
    }

    /**
     * The package is read before it is released because the listener lives in it; the listener
     * hears onError and then the activity finishes.
     */
    private void endWithError(Error error) {
        CallerPackage callerPackage = Global.get(requestCode);
        Global.release(requestCode);
        if (callerPackage != null && callerPackage.listener != null) {
            callerPackage.listener.onError(requestCode, error);
        }
        finish();
    }

    /**
     * The request code argument is not used; the activity's own request code decides which package
     * is read.
     */
    @Override
    public void switchType(String requestCode, int groupIndex, @Nullable Bundle data) {
        showGroup(groupIndex);
    }

    @Override
    public void openPage(String requestCode, int type, @Nullable Bundle data) {
        // Only the web page type opens here; other types do nothing. The web page goes on the back
        // stack, so Back returns to the verify page before it can cancel.
        if (type == TYPE_WEB_PAGE) {
            SimpleWebViewFragment page = new SimpleWebViewFragment();
            page.setArguments(data);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.yoda_confirm_container, page)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void register(IActivityLifecycleCallback callback) {
        // A callback already in the list is not added again, so it hears each event once.
        if (!lifecycleCallbacks.contains(callback)) {
            lifecycleCallbacks.add(callback);
        }
    }

    @Override
    public void unregister(IActivityLifecycleCallback callback) {
        lifecycleCallbacks.remove(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from here are passed to every registered callback.
        for (IActivityLifecycleCallback callback : lifecycleCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A page over a page (the country page) closes first; leaving the verification itself tells
     * the caller it was cancelled.
     */
    @Override
    public void onBackPressed() {
        // The first callback that returns true takes the Back press; later callbacks, the back
        // stack and the cancel path are skipped.
        for (IActivityLifecycleCallback callback : lifecycleCallbacks) {
            if (callback.onBackPressed()) {
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // Same read-then-release order as endWithError, reporting cancel instead of an error
        // before the activity closes.
        CallerPackage callerPackage = Global.get(requestCode);
        Global.release(requestCode);
        if (callerPackage != null && callerPackage.listener != null) {
            callerPackage.listener.onCancel(requestCode);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, matching Recorder.recordActivity in onCreate.
        Recorder.unhookActivity(this);
        super.onDestroy();
    }
}
