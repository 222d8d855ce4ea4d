/*
 * Builds the chat's row for a withdrawal message through the message view factory, binds the
 * message, and checks that the link text view inside shows the event content. The application
 * first gets an AppCompat theme and is set on the environment context, since the row is created on
 * the application context.
 */
package com.sankuai.xm.imui.session.view;

import android.app.Application;
import android.widget.TextView;

import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.im.message.bean.CancelMessage;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.entity.UIMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * An event message (here a withdrawal) gets the chat's event row, which shows its event text.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMsgViewTest {

    @Test
    public void anEventMessageRowShowsItsText() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        EnvContext.getInstance().setContext(app);
        CancelMessage withdrawal = new CancelMessage();
        withdrawal.setEventContent("对方撤回了一条消息");

        // The view type comes from the message itself, so the test follows the factory's own
        // mapping for a withdrawal.
        BaseCommonView row = MsgViewFactory.create(app, MsgViewType.getViewType(withdrawal), null, true);
        row.bindMessage(new UIMessage<>(withdrawal), null, null);

        TextView text = DaXiangBundleTest.findView(row, LinkTextView.class);
        assertEquals("对方撤回了一条消息", text.getText().toString());
    }
}
