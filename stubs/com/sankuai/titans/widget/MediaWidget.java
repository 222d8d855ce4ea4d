// Stand-in for the web container's media picker and player, host UIs that this build does not ship: no
// picker opens, and the request's callback hears that nothing was picked; the player takes its request and
// prints what it would show.
package com.sankuai.titans.widget;

import android.app.Activity;

import java.util.ArrayList;

public class MediaWidget {
    /** The code a picker closed without a selection reports. */
    public static final int CODE_CANCEL = 0;

    private static final MediaWidget INSTANCE = new MediaWidget();

    public static MediaWidget getInstance() {
        return INSTANCE;
    }

    public void openMediaPicker(Activity activity, PickerBuilder builder) {
        if (builder != null && builder.finishCallback != null) {
            builder.finishCallback.onResult(new ArrayList<String>(), CODE_CANCEL);
        }
    }

    /** No player UI in this build: it prints the images it would show, from the first one shown. */
    public void openMediaPlayer(Activity activity, PlayerBuilder builder) {
        System.out.println("-- media player: " + builder.assets + " from " + builder.firstAssetIndex
                + (builder.showDownload ? ", with the save menu" : ""));
    }
}
