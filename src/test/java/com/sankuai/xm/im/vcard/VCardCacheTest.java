/*
 * Logs in, then queries card 3101 twice through VCardController. The first time the server answers
 * with the card; the second time it answers rescode 500. Last it queries 3102, which was never
 * fetched. query() waits on the callback and turns a null card into a placeholder, so a failure
 * shows up as the name "-".
 */
package com.sankuai.xm.im.vcard;

import android.app.Application;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card cache (the vcard table of the SDK's common database): a card the server sent once
 * answers while the server refuses; a card never fetched still fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardCacheTest {

    @Test
    public void aFetchedCardAnswersWhileTheServerRefuses() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
            IMClient.getInstance().loginByPassport("vcard-store01", "secret");
            await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);

            server.answer("{\"rescode\":0,\"data\":[{\"id\":3101,\"name\":\"王五\",\"avatarUrl\":\"https://img.example/w.png\",\"uts\":12}]}");
            assertEquals("王五", query(3101).name);

            // From here every request is refused, so the name, avatar, update time and type
            // checked below must come from what the first fetch stored.
            server.answer("{\"rescode\":500,\"message\":\"busy\"}");
            VCardInfo cached = query(3101);
            assertEquals("王五", cached.name);
            assertEquals("https://img.example/w.png", cached.avatarUrl);
            assertEquals(12, cached.updateTime);
            assertEquals(VCardController.TYPE_USER, cached.type);
            assertEquals("-", query(3102).name);
        }
    }

    private static VCardInfo query(long id) throws InterruptedException {
        AtomicReference<VCardInfo> result = new AtomicReference<>();
        VCardController.getInstance().queryVCard(InfoQueryParams.ofSingle(id, 1001, VCardController.TYPE_USER),
                new IMClient.OperationCallback<VCardInfo>() {
                    @Override
                    public void onResult(VCardInfo card) {
                        // A null result is replaced by a card named "-", so the await, which only
                        // waits for a non-null value, also ends on a failure.
                        if (card == null) {
                            card = new VCardInfo();
                            card.name = "-";
                        }
                        result.set(card);
                    }
                });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper each round so callbacks
     * posted there run. It then fails with "timed out" if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
