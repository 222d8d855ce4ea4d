// Stand-in for the React Native fork's drawable helper: the image request for a local image file.
package com.facebook.react;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class DrawableHelper {

    public static RequestCreator k(Context context, Uri uri) {
        return Picasso.with(context).load(new File(uri.getPath()));
    }
}
