/*
 * Checks that an input written through a custom SerializeHandler can be read back through CREATOR
 * without hanging or throwing. The read runs on a daemon thread joined for five seconds, so a read
 * that never ends fails the test instead of blocking the whole run.
 */
package com.dianping.picassocontroller.vc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An input parceled and read back through CREATOR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoVCInputTest {

    @Test
    public void aParcelFromASerializeHandlerIsReadToItsEnd() throws Exception {
        PicassoVCInput input = new PicassoVCInput();
        input.width = 320;
        input.height = 480;
        // The handler writes only two ints, width and height, so reading has to stop at the end of
        // that data.
        input.setSerializeHandler(new PicassoVCInput.SerializeHandler() {
            @Override
            public void serialize(PicassoVCInput vcInput, Parcel dest, int flags) {
                dest.writeInt(vcInput.width);
                dest.writeInt(vcInput.height);
            }
        });
        final Parcel parcel = Parcel.obtain();
        // A one-element array lets the anonymous Runnable hand a thrown error back, since it can
        // only capture effectively final locals.
        final Throwable[] failure = new Throwable[1];
        input.writeToParcel(parcel, 0);
        // After writing, the position sits at the end of the data, so it is rewound to zero before
        // reading.
        parcel.setDataPosition(0);

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PicassoVCInput.CREATOR.createFromParcel(parcel);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if the read is still stuck after the join
        // gives up.
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);

        assertFalse("reading the parcel did not end", reader.isAlive());
        assertNull(failure[0]);
    }
}
