/*
 * Fills a preview report item from a template model with a portrait canvas. This checks that the
 * map keeps width under "ow" and height under "oh".
 */
package com.dianping.video.template.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.video.template.model.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplatePreviewReportItemTest {

    @Test
    public void aPortraitCanvasIsReportedAsWidthThenHeight() {
        TemplateModel model = new TemplateModel();
        // 720 wide by 1280 tall. A swap would put 1280 under "ow".
        model.setCanvasSize(720, 1280);

        TemplatePreviewReportItem item = new TemplatePreviewReportItem();
        item.fillFromModel(model, RuntimeEnvironment.getApplication());

        assertEquals(720, item.toMap().get("ow"));
        assertEquals(1280, item.toMap().get("oh"));
    }
}
