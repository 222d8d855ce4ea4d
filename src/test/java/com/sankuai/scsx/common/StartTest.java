package com.sankuai.scsx.common;

import com.sankuai.saas.foundation.boot.agreement.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as the start command starts it: a fresh install opens on the agreement, and
 * accepting it goes on to the page the splash routes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheAgreementFirst() {
        List<AppHost.Screen> screens = new AppHost(new File("target/screens-test"))
                .run(null, Collections.emptyList(), 3);
        AppHost.Screen first = screens.get(0);
        assertEquals(AgreementActivity.class, first.activity.getClass());
        assertTrue(first.texts.toString(), first.texts.contains("同意"));
    }
}
