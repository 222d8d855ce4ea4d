package com.meituan.passport.country;

import android.app.Application;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The country-code picker's phone rules: the controller chosen for a code formats and masks the
 * number, and its watcher spaces the number out as it is typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryPhoneTest {

    @Test
    public void chinaNumberIsSpacedAsTypedAndMasked() {
        IPhoneControler china = CountryUtils.phoneControlerFor(CountryUtils.CHINA_CODE);
        assertEquals(11, china.getMaxLength());
        assertEquals("138 0013 8000", china.formatPhone("13800138000"));
        assertEquals("138****8000", china.maskPhone("13800138000"));
        // Too long: cut to the 11 digits with their two spaces.
        assertEquals("138 0013 8000", china.formatPhone("138001380001"));

        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(china.createTextWatcher(field));
        for (char digit : "1380013".toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(digit));
        }
        assertEquals("138 0013", field.getText().toString());
        assertEquals(8, field.getSelectionEnd());
    }

    @Test
    public void otherCodesKeepTheirOwnRules() {
        IPhoneControler taiwan = CountryUtils.phoneControlerFor(CountryUtils.TAIWAN_CODE);
        IPhoneControler other = CountryUtils.phoneControlerFor(44);
        assertEquals(taiwan.getClass().getSimpleName(), "TaiWanPhoneControler");
        assertEquals(other.getClass().getSimpleName(), "DefaultPhoneControler");
        // Groups of three; no trailing space when the length divides by three.
        assertEquals("123 45", other.formatPhone("12345"));
        assertEquals("123 456", other.formatPhone("123456"));
        assertEquals("12**5", other.maskPhone("12345"));
    }
}
