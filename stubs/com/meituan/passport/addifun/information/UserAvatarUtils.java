// Stand-in for the sign-in SDK's avatar uploader (its user-information add-on, absent here): sends the signed-in user's new portrait to the sign-in server that PassportConfig points at.
package com.meituan.passport.addifun.information;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UserAvatarUtils {

    private UserAvatarUtils() {
    }

    /**
     * Posts the portrait (JPEG, base64) with the user's token to user/avatar; callback gets the
     * answer's avatar url on the main thread, or "" when the upload failed.
     */
    public static void uploadAvatar(SuccessCallBacks<String> callback, Context context, Bitmap bitmap) {
        User user = UserCenter.getInstance(context).getUser();
        String token = user == null ? "" : user.token;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String url = upload(token, image);
            main.post(() -> callback.onSuccess(url));
        }, "passport-avatar").start();
    }

    private static String upload(String token, String image) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PassportConfig.getServerUrl() + "user/avatar").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] form = ("token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
                    + "&avatar=" + URLEncoder.encode(image, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JsonObject root = new JsonParser().parse(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = root.get("data");
            JsonElement avatar = data != null && data.isJsonObject() ? data.getAsJsonObject().get("avatarurl") : null;
            return avatar == null || avatar.isJsonNull() ? "" : avatar.getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
