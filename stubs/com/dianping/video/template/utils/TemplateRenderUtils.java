// Stand-in for the video SDK template engine's GL render helpers: TemplateRenderUtils.
package com.dianping.video.template.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.video.template.filter.CommonTemplateFilter;
import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.FileUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state and helpers of the template renderer: the application context and privacy
 * token, image size limits, shader loading (from the assets or from files) and shader parameters.
 *
 * A shader parameter is a JSON object with a "name" and either a "value" (a number or an array of
 * numbers; type 400) that is set once, or "from" and "to" values that are interpolated by the
 * material's progress.
 */
public class TemplateRenderUtils {

    public static final int STATIC_PARAM_TYPE = 400;

    public static Context appContext;
    public static String privacyToken;
    /** The folder that a template's materials (images, shaders, sounds) are loaded from. */
    public static String materialPath;
    /** Largest size a sticker or frame image is decoded at. */
    public static int decodeMaxWidth = 1920;
    public static int decodeMaxHeight = 1920;
    /** Largest sticker image accepted at all. */
    public static int maxImageWidth = 4096;
    public static int maxImageHeight = 4096;

    private TemplateRenderUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void setMaterialPath(String path) {
        materialPath = path;
    }

    public static void setPrivacyToken(String token) {
        privacyToken = token;
    }

    /** Makes the output's folder and removes an old file at the path. */
    public static void prepareOutput(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }
        File file = new File(outputPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads a vertex and a fragment shader (asset names when fromAssets, else file paths).
     * Gives both sources, or an empty list when either cannot be read.
     */
    public static List<String> loadShaders(String vertexShader, String fragmentShader, boolean fromAssets) {
        List<String> shaders = new ArrayList<>();
        String vertex = readShader(vertexShader, fromAssets);
        String fragment = readShader(fragmentShader, fromAssets);
        if (!TextUtils.isEmpty(vertex) && !TextUtils.isEmpty(fragment)) {
            shaders.add(vertex);
            shaders.add(fragment);
        }
        return shaders;
    }

    private static String readShader(String name, boolean fromAssets) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (fromAssets) {
            return appContext == null ? null : FileUtil.readAssetString(appContext, name);
        }
        return FileUtil.readFileToString(new File(name));
    }

    /** The lookup (LUT) image of a filter, from the assets; null when there is none. */
    public static Bitmap loadLookupBitmap(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return null;
        }
        return BitmapUtil.loadBitmap(appContext, filterName, true);
    }

    /** Sorts the vertex and fragment parameters into fixed ones and animated ones. */
    public static void parseParams(ArrayList<JsonObject> staticParams, ArrayList<JsonObject> dynamicParams,
                                   JsonArray vertexParams, JsonArray fragmentParams) {
        sortParams(staticParams, dynamicParams, vertexParams);
        sortParams(staticParams, dynamicParams, fragmentParams);
    }

    private static void sortParams(ArrayList<JsonObject> staticParams, ArrayList<JsonObject> dynamicParams, JsonArray params) {
        if (params == null) {
            return;
        }
        for (JsonElement element : params) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonObject param = element.getAsJsonObject();
            if (param.has("from") && param.has("to")) {
                dynamicParams.add(param);
            } else if (param.has("value")) {
                staticParams.add(param);
            }
        }
    }

    public static void applyStaticParams(CommonTemplateFilter filter, ArrayList<JsonObject> params) {
        if (filter == null || params == null) {
            return;
        }
        for (JsonObject param : params) {
            String name = param.has("name") ? param.get("name").getAsString() : null;
            JsonElement value = param.get("value");
            if (name == null || value == null) {
                continue;
            }
            if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    filter.setUniformFloat(name + "[" + i + "]", array.get(i).getAsFloat());
                }
            } else if (value.isJsonPrimitive()) {
                filter.setUniformFloat(name, value.getAsFloat());
            }
        }
    }

    /** Sets from + (to - from) * progress for the parameter. */
    public static void applyDynamicParam(CommonTemplateFilter filter, JsonObject param, float progress) {
        if (filter == null || param == null || !param.has("name")) {
            return;
        }
        try {
            float from = param.get("from").getAsFloat();
            float to = param.get("to").getAsFloat();
            filter.setUniformFloat(param.get("name").getAsString(), from + (to - from) * progress);
        } catch (RuntimeException e) {
            // A malformed parameter is left unset.
        }
    }
}
