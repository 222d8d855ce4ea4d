/*
 * Each test builds its own input in memory and hands it straight to one piece of the loader: the
 * type sniffer, the sampled decoder, a disk cache bounded at 25 bytes, or a network fetcher whose
 * request start is stubbed out. Robolectric's native graphics mode makes real JPEG and PNG bytes,
 * while the GIF, BMP and WebP inputs are ASCII signatures padded with zeros. The tests share no
 * state, and each one creates every object it checks.
 */
package com.dianping.imagemanager.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.disklrucache.DiskLruCacheWrapper;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.imagedecode.ByteArrayDecodeTask;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageTypeHelper.ImageType;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the image manager's loads rest on: format sniffing, sampled decoding, the disk
 * cache's LRU bound and failed writes, and the fetcher's retries and backup url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerRulesTest {

    /**
     * Quality 100 is passed to compress. The tests only rely on the format's header and, for PNG,
     * on the alpha of the pixels.
     */
    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns a zero-filled array of the given length whose start holds the string's bytes. The
     * length of 30 used below leaves room past each header, and a string longer than the length
     * would make arraycopy throw.
     */
    private static byte[] bytes(String ascii, int length) {
        byte[] data = new byte[length];
        byte[] head = ascii.getBytes();
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }

    @Test
    public void sniffsFormatsFromSignatures() {
        Bitmap opaque = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.GREEN);
        Bitmap translucent = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // 0x80FF0000 is ARGB with alpha 0x80, so the PNG carries partly transparent pixels and is
        // expected to sniff as PNG_A rather than PNG.
        translucent.eraseColor(0x80FF0000);
        assertEquals(ImageType.JPEG, ImageTypeHelper.getTypeFromBytes(encode(opaque, Bitmap.CompressFormat.JPEG)));
        assertEquals(ImageType.PNG_A, ImageTypeHelper.getTypeFromBytes(encode(translucent, Bitmap.CompressFormat.PNG)));
        assertEquals(ImageType.GIF, ImageTypeHelper.getTypeFromBytes(bytes("GIF89a", 30)));
        assertEquals(ImageType.BMP, ImageTypeHelper.getTypeFromBytes(bytes("BM", 30)));
        assertEquals(ImageType.SIMPLE_WEBP, ImageTypeHelper.getTypeFromBytes(bytes("RIFF\0\0\0\0WEBPVP8 ", 30)));
        assertEquals(ImageType.LOSSLESS_WEBP, ImageTypeHelper.getTypeFromBytes(bytes("RIFF\0\0\0\0WEBPVP8L", 30)));
        byte[] animated = bytes("RIFF\0\0\0\0WEBPVP8X", 30);
        // Byte 20 is the flags byte of a WebP VP8X header. 0x12 sets the animation bit (0x02)
        // together with alpha (0x10), while 0x10 alone gives alpha without animation.
        animated[20] = 0x12;
        assertEquals(ImageType.ANIMATED_WEBP, ImageTypeHelper.getTypeFromBytes(animated));
        animated[20] = 0x10;
        assertEquals(ImageType.EXTENDED_WEBP_WITH_ALPHA, ImageTypeHelper.getTypeFromBytes(animated));
        // Both inputs come out UNKNOWN: a RIFF container whose form type is WAVE rather than WEBP,
        // and a one-byte array too short for any signature.
        assertEquals(ImageType.UNKNOWN, ImageTypeHelper.getTypeFromBytes(bytes("RIFF\0\0\0\0WAVE", 30)));
        assertEquals(ImageType.UNKNOWN, ImageTypeHelper.getTypeFromBytes(new byte[1]));
        // Only JPEG's EXIF orientation is read.
        assertTrue(ImageType.JPEG.supportsExif());
        assertFalse(ImageType.PNG.supportsExif());
    }

    @Test
    public void decodeSamplesDownByPowersOfTwoAndKeepsSourceSize() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        byte[] png = encode(source, Bitmap.CompressFormat.PNG);
        // The 40×30 source is asked for at 10×10. The expected 20×15 is a factor of 2, whereas a
        // factor of 4 would give 10×7, under the requested height.
        DownloadContent content = DecodeHelper.decode(new ByteArrayDecodeTask(png), ImageType.PNG, "p", 10, 10, true, false);
        assertTrue(content.isSuccess());
        assertEquals(20, content.getBitmap().getWidth());
        assertEquals(15, content.getBitmap().getHeight());
        // content.width and content.height keep the source size of 40×30, not the size of the
        // sampled bitmap.
        assertEquals(40, content.width);
        assertEquals(30, content.height);

        // Three arbitrary bytes, sniffed as UNKNOWN, give a content that reports failure rather
        // than an exception.
        DownloadContent broken = DecodeHelper.decode(new ByteArrayDecodeTask(new byte[]{1, 2, 3}), ImageType.UNKNOWN, "p", 0, 0, true, false);
        assertFalse(broken.isSuccess());
    }

    @Test
    public void diskCacheEvictsLeastRecentlyUsedAndDropsFailedWrites() throws Exception {
        // The bound is 25 bytes and each entry below writes 10, so two entries fit (20) and a
        // third goes over.
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(RuntimeEnvironment.getApplication(), "rules", 25);
        // The writer closes the stream itself and returns true to keep the entry.
        cache.put("a", os -> {
            os.write(new byte[10]);
            os.close();
            return true;
        });
        cache.put("b", os -> {
            os.write(new byte[10]);
            os.close();
            return true;
        });
        // Reading a marks it as used after b, which leaves b as the least recently used entry.
        assertNotNull(cache.get("a"));
        // c passes the bound: b, used longest ago, goes.
        cache.put("c", os -> {
            os.write(new byte[10]);
            os.close();
            return true;
        });
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
        // Once b is evicted, the two 10-byte entries left give 20.
        assertEquals(20, cache.size());

        // This writer returns false after writing 3 bytes, so the entry is dropped: d cannot be
        // read and the size stays at 20.
        cache.put("d", os -> {
            os.write(new byte[3]);
            os.close();
            return false;
        });
        assertNull(cache.get("d"));
        assertEquals(20, cache.size());
    }

    @Test
    public void fetcherRetriesThreeTimesThenTakesTheUncompletedUrl() {
        // The image environment is initialised with the application before the session and the
        // fetcher are built.
        DPImageEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        NetworkSession session = new NetworkSession();
        session.setRequest(new NetworkImageRequest.Builder("//img.example/a.png").build());
        final List<String> requested = new ArrayList<>();
        // startRequest is emptied so nothing goes to the network, and onUrlChanged records the url
        // in effect each time it changes.
        NetworkFetcher fetcher = new NetworkFetcher(session) {
            @Override
            public void startRequest() {
            }

            @Override
            public void onUrlChanged() {
                requested.add(getRequireUrl());
            }
        };
        // The request's url has no scheme, and getRequireUrl gives it back with https: in front.
        assertEquals("https://img.example/a.png", fetcher.getRequireUrl());
        assertTrue(fetcher.retry());
        assertTrue(fetcher.retry());
        assertTrue(fetcher.retry());
        // Three retries are accepted and the fourth is refused.
        assertFalse(fetcher.retry());
        // The backup url is the request's url as given, without a scheme. Switching sets
        // usingBackupUrl and resets retryCount to 0, and a second switch is refused.
        assertTrue(fetcher.switchToBackupUrl());
        assertEquals("//img.example/a.png", fetcher.getRequireUrl());
        assertTrue(fetcher.usingBackupUrl);
        assertEquals(0, fetcher.retryCount);
        assertFalse(fetcher.switchToBackupUrl());
        assertEquals(4, requested.size());
    }
}
