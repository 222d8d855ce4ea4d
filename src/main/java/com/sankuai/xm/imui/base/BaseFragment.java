/*
 * Fragment base class that records the screen width on attach and finishes the hosting activity
 * when the IM UI manager is not initialized. It also owns a Handler that backs the post helpers.
 * applyTheme looks up the theme for the current session's channel and passes it to onThemeChanged,
 * an empty hook that subclasses override. onDestroy drops pending callbacks and unregisters the
 * theme listener.
 */
package com.sankuai.xm.imui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeManager;

public class BaseFragment extends Fragment implements ThemeManager.IThemeListener {

    /**
     * Static, so every instance shares the width measured by the most recent onAttach. It stays 0
     * until a fragment attaches with a non-null context.
     */
    public static int screenWidth = 0;
    protected Handler handler = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context == null) {
            return;
        }
        screenWidth = UiUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IMUIManager.getInstance().isInitialized()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // Created even when the activity is being finished. Until this runs, post, postDelayed and
        // removeCallback do nothing.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        ThemeManager.getInstance().unregisterThemeListener(this);
    }

    public void removeCallback(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    protected void applyTheme() {
        Theme theme = ThemeManager.getInstance().getTheme(getChatType());
        if (theme == null) {
            return;
        }
        onThemeChanged(theme);
    }

    public void post(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    public void postDelayed(Runnable r, int delayMills) {
        if (handler != null) {
            handler.postDelayed(r, delayMills);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {

    }

    protected short getChatType() {
        return SessionCenter.getInstance().getCurrentSessionId().getChannel();
    }
}
