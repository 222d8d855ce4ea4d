/*
 * The test sets up the environment context and the lifecycle service. It then saves a draft for
 * one session through one DraftServiceImpl and reads it through a second instance, so the draft
 * must outlive the instance that saved it. A lookup for a different session returns null, and
 * clearDraft removes the saved draft.
 */
package com.sankuai.xm.ui.service;

import android.app.Application;
import android.text.SpannableStringBuilder;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.entity.InputDraft;
import com.sankuai.xm.ui.service.internal.impl.DraftServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The draft service keeps a session's input draft for that session only, until it is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftServiceTest {

    @Test
    public void aSessionsDraftIsKeptUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the context and the lifecycle service are set up before any DraftServiceImpl is
        // created.
        EnvContext.getInstance().setContext(app);
        LifecycleService.getInstance().init(app);
        // The two sessions differ only in their first two ids, so drafts kept per session must
        // tell them apart.
        SessionId chat = SessionId.createWithoutSid(7, 7, 1, (short) 1001, (short) 0);
        SessionId other = SessionId.createWithoutSid(8, 8, 1, (short) 1001, (short) 0);

        // The instance that saves is dropped at once, so the read below can find the draft only if
        // it is held outside that instance.
        new DraftServiceImpl().saveDraft(InputDraft.fromEditable(new SpannableStringBuilder("see you at 5"), chat));

        DraftService service = new DraftServiceImpl();
        assertEquals("see you at 5", service.getDraft(chat).getText().toString());
        assertEquals(chat, service.getDraft(chat).getSessionId());
        assertNull(service.getDraft(other));
        service.clearDraft(chat);
        assertNull(service.getDraft(chat));
    }
}
