/*
 * Checks RichTextPicassoUtils.parseRichText turning a TextViewInfo's text into a RichTextModel.
 * One test parses a JSON array holding a red, struck-through run and an image run whose URL points
 * at a local HttpServer serving a green PNG. It checks the spans and the grey placeholder, then
 * pumps the main looper until the update listener fires and the image span holds the green
 * picture. The other test parses a style object and checks its alignment, padding, line spacing
 * and background.
 */
package com.dianping.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Rich text as a text view lays it out: a JSON list of styled text and an image whose picture the
 * image manager fetches from a server on this machine, redrawn once it arrives; a style object's
 * box rules (alignment, uniform padding, line spacing in dp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichTextTest {

    /**
     * Serves the icon; a new one starts before each test and is stopped after it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A solid-green 6×6 bitmap encoded as PNG, so one pixel read after loading tells the
        // fetched picture from the placeholder.
        Bitmap bitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick any free port; the test reads it back through getAddress to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            OutputStream out = exchange.getResponseBody();
            out.write(image);
            // The length was sent in the headers; closing the body ends the exchange.
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void styledTextAndImageFromUrl() throws Exception {
        final int[] updates = new int[1];
        TextViewInfo info = new TextViewInfo();
        info.textSize = 12;
        info.defaultColor = Color.BLACK;
        // The first run is styled text; the second, with tp 1, becomes an image span sized from w
        // and h.
        info.text = "[{\"te\":\"Hi\",\"tc\":\"#FF0000\",\"st\":1},"
                + "{\"tp\":1,\"u\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png\",\"w\":10,\"h\":10}]";
        info.textUpdateListener = () -> updates[0]++;

        RichTextModel model = RichTextPicassoUtils.parseRichText(RuntimeEnvironment.getApplication(), info);
        assertTrue(model.isJson);
        SpannableStringBuilder text = model.text;
        // The image takes one character after the text, so the string reads "Hi " and the image
        // span covers index 2 to 3.
        assertEquals("Hi ", text.toString());
        ForegroundColorSpan[] colors = text.getSpans(0, 2, ForegroundColorSpan.class);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(1, text.getSpans(0, 2, StrikethroughSpan.class).length);
        DPImageSpan[] images = text.getSpans(2, 3, DPImageSpan.class);
        assertEquals(1, images.length);
        // The loading placeholder until the picture arrives.
        assertEquals(0xFFDDDDDD, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getPixel(0, 0));

        // The picture is fetched in the background. Each pass idles the paused main looper so
        // posted work can run, then sleeps briefly, and the loop gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (updates[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one update is expected once the picture has arrived.
        assertEquals(1, updates[0]);
        BitmapDrawable drawable = (BitmapDrawable) images[0].getDrawable();
        assertEquals(Color.GREEN, drawable.getBitmap().getPixel(2, 2));
        // The drawable's bounds come from w = 10 converted from dp to pixels, not from the 6-pixel
        // bitmap.
        assertEquals(RichTextUtils.dip2px(RuntimeEnvironment.getApplication(), 10), drawable.getBounds().width());
    }

    @Test
    public void styleObjectSetsTheBox() {
        TextViewInfo info = new TextViewInfo();
        info.textSize = 12;
        // From the assertions below: al 1 gives centred alignment, pd one uniform padding, ls the
        // line spacing, and rl the list of runs.
        info.text = "{\"al\":1,\"pd\":4,\"ls\":3,\"rl\":[{\"te\":\"a\"},{\"text\":\"b\",\"textcolor\":\"#0000FF\"}]}";
        Application app = RuntimeEnvironment.getApplication();
        RichTextModel model = RichTextPicassoUtils.parseRichText(app, info);
        assertEquals("ab", model.text.toString());
        assertSame(Layout.Alignment.ALIGN_CENTER, model.alignment);
        // A uniform padding fills padding in pixels and leaves paddingTop null.
        assertEquals(Integer.valueOf(RichTextUtils.dip2px(app, 4)), model.padding);
        assertEquals(null, model.paddingTop);
        // Line spacing holds the pixel value of 3 dp as a float.
        assertEquals((float) RichTextUtils.dip2px(app, 3), model.lineSpacing, 0f);
        // Long key names read like the short ones.
        assertEquals(Color.BLUE, model.text.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertNotNull(model.background);
    }
}
