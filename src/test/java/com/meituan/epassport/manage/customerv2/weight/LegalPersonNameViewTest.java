package com.meituan.epassport.manage.customerv2.weight;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The legal person's name is shown with its surname (and last character) fixed; the user types
 * the rest and the view hands back the whole name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegalPersonNameViewTest {

    @Test
    public void twoCharacterNameAfterLongerNameKeepsNoOldLastCharacter() {
        LegalPersonNameView view = new LegalPersonNameView(RuntimeEnvironment.getApplication());
        view.setName("王小明");
        view.setName("李四");
        view.getEditText().setText("四");
        assertEquals("李四", view.getName());
    }
}
