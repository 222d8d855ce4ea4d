package com.sankuai.xm.imui.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeManager;

/**
 * A page of the UI kit: it takes the theme of the chat it was opened from.
 */
public class BaseActivity extends FragmentActivity implements ThemeManager.IThemeListener {

    protected void applyTheme() {
        SessionId sessionId = SessionCenter.getInstance().getCurrentSessionId();
        Theme theme = sessionId == null ? null : ThemeManager.getInstance().getTheme(sessionId.getChannel());
        if (theme != null) {
            onThemeChanged(theme);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }

    /**
     * The view that the theme paints: the page's content.
     */
    protected View getThemeTarget() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregisterThemeListener(this);
    }
}
