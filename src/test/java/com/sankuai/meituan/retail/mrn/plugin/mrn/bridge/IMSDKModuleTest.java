/*
 * One test opens an MRN page and builds the module on that page's React context. Every result goes
 * into Answer promises, whose values list keeps the order in which answers arrive. File checks
 * answer at once. Emotion calls go through a local ImHttpServer whose canned reply is set before
 * each call, and the test waits with await until the expected number of answers has arrived. This
 * keeps the order in values fixed for the index-based assertions at the end.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.ImHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.sankuai.xm.im.Await.await;
import static org.junit.Assert.assertEquals;

/**
 * The retail plug-in's "IMSDKBridge" module on an MRN page: a file is legal when readable and of
 * the size the page gives; emotion packages and stickers come from the IM SDK's emotion service;
 * an image preview opens the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class IMSDKModuleTest {

    /** What reaches a promise: the value, or "reject" and the rejection's code. */
    private static final class Answer implements Promise {
        /**
         * A copy-on-write list, because answers from the IM service are added on other threads
         * while the test thread reads its size inside await.
         */
        final List<Object> values = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void resolve(Object value) {
            values.add(value);
        }

        public void reject(String code, String message) {
            // Every reject variant records only its code, so assertions compare codes, never
            // messages.
            values.add("reject " + code);
        }

        public void reject(String code, Throwable throwable) {
            values.add("reject " + code);
        }

        public void reject(String code, String message, Throwable throwable) {
            values.add("reject " + code);
        }

        public void reject(Throwable throwable) {
            // With no code, only the word "reject" is recorded.
            values.add("reject");
        }
    }

    @Test
    public void moduleAnswersFileAndEmotionCalls() throws Exception {
        ReactApplicationContext context = (ReactApplicationContext) MSIViewManagerTest.openPage().getCurrentReactContext();
        IMSDKModule module = new IMSDKModule(context);
        assertEquals("IMSDKBridge", module.getName());

        File file = new File(context.getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Five zero bytes make the file's length exactly 5.
            out.write(new byte[5]);
        }
        Answer answer = new Answer();
        // Worked cases: "5" matches the 5-byte file and gives true; "6" mismatches and gives
        // false; "five" cannot be a size and also gives false, not a rejection; a missing file
        // gives false even with "0".
        module.checkFileLegal(file.getPath(), "5", answer);
        module.checkFileLegal(file.getPath(), "6", answer);
        module.checkFileLegal(file.getPath(), "five", answer);
        module.checkFileLegal(new File(context.getCacheDir(), "none").getPath(), "0", answer);
        assertEquals(Arrays.<Object>asList(true, false, false, false), answer.values);

        // The emotion service's packages come from the IM server; a package it doesn't hold is
        // refused with the server's code, and fetchSticker takes scales 3 to 5 only.
        DaXiangBundleTest.startApp();
        Answer emotions = new Answer();
        try (ImHttpServer server = new ImHttpServer()) {
            // A successful reply (rescode 0) holding one package with one sticker named "red".
            server.answer("{\"rescode\":0,\"data\":[{\"packageId\":\"pkg-1\",\"version\":\"1\",\"stickers\":"
                    + "[{\"stickerId\":\"st-1\",\"name\":\"red\",\"url\":\"http://img/st-1.png\"}]}]}");
            module.fetchPackages(Arguments.makeNativeArray(Collections.singletonList("pkg-1")), emotions);
            // Waiting for the package answer first keeps it at index 0, ahead of the sticker
            // answers.
            await(() -> emotions.values.size() == 1);
            module.fetchSticker("pkg-1", "st-1", 3, emotions);
            // Scale 2 is outside 3 to 5, so this call's answer is the rejection at index 2,
            // "fetchSticker onFailure:10011".
            module.fetchSticker("pkg-1", "st-1", 2, emotions);
            await(() -> emotions.values.size() == 3);
            // The new reply's rescode 404 is carried into the rejection code "fetchPackages
            // onFailure:404".
            server.answer("{\"rescode\":404,\"message\":\"no emotion package pkg-9\"}");
            module.fetchPackages(Arguments.makeNativeArray(Collections.singletonList("pkg-9")), emotions);
            await(() -> emotions.values.size() == 4);
        }
        // A null package list is rejected without a server round trip. Its plain "reject
        // fetchPackages" is already present when the assertions run, with no await and after the
        // server is closed.
        module.fetchPackages(null, emotions);
        assertEquals("pkg-1", ((ReadableArray) emotions.values.get(0)).getMap(0).getString("packageId"));
        // The sticker's "name" from the server reaches the page under the key "keyword".
        assertEquals("red", ((ReadableMap) emotions.values.get(1)).getString("keyword"));
        assertEquals(Arrays.<Object>asList("reject fetchSticker onFailure:10011", "reject fetchPackages onFailure:404", "reject fetchPackages"),
                emotions.values.subList(2, 5));

        // The viewer takes the images to preview.
        Answer preview = new Answer();
        // The argument is a JSON string holding the images' urls and the current one; the promise
        // resolves at once with "previewImage success".
        module.previewImage("{\"urls\":[\"https://img/a.jpg\",\"https://img/b.jpg\"],\"current\":\"https://img/b.jpg\"}", preview);
        assertEquals(Collections.<Object>singletonList("previewImage success"), preview.values);
    }
}
