/*
 * Fetches a bundle config from a development server and opens the component it names, and also
 * opens a debug page that describes the current screen. jumpByUrl downloads and parses the config,
 * merges the caller's values into its initialProperties and registers any fonts it lists. It then
 * posts startMRNBaseActivity to the UI thread, and that method passes the flattened properties on
 * to startMRNPage. startDebugPage collects details of the calling screen into debugTarget*
 * parameters and opens a fixed debug component through startMRNPage. startMRNPage builds an
 * mrn_internal URI and either routes it through BundlePlatform or starts MRNBaseActivity directly,
 * depending on a config flag.
 */
package com.sankuai.saas.foundation.mrn.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.debug.holder.PrinterHolder;
import com.facebook.debug.tags.ReactDebugOverlayTags;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.ReactCIPStorageCenter;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.FontsUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class MRNDebugUtils {
  /**
   * Returns the parsed config, or null when the context is null or the url is empty. Network and
   * parse errors propagate to the caller. The request uses OkHttp's synchronous execute, so it
   * blocks the calling thread.
   */
  public static JSONObject jumpByUrl(final Context context, String url, HashMap<String, Object> params) throws JSONException, IOException {
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    final String hostAndPort = url.replaceFirst("https?://", "");
    // Stores the host before the request is sent, so the value is saved even if the fetch then
    // fails.
    ReactCIPStorageCenter.setString(context, "debug_http_host", hostAndPort);
    String uriString = Uri.parse(
        String.format(
            Locale.US,
            "http://%s/index.config", hostAndPort)).buildUpon().build().toString();
    OkHttpClient client = new OkHttpClient();
    Request request = new Request.Builder().url(uriString).get().build();
    Response response = client.newCall(request).execute();
    // Reads the whole body as text. A body that is not JSON throws JSONException out of this
    // method.
    JSONObject bundleJSON = new JSONObject(response.body().string());
    // 修改 bundleJSON 中的 initialProperties
    if (params != null && bundleJSON.has("data")) {
      JSONObject dataObject = bundleJSON.getJSONObject("data");
      if (dataObject != null && dataObject.has("initialProperties")) {
        JSONObject initialProperties = dataObject.getJSONObject("initialProperties");
        Set<Map.Entry<String,Object>> entries = params.entrySet();
        for (Map.Entry<String,Object> entry : entries) {
          String key = entry.getKey();
          Object value = entry.getValue();
          if (value != null) {
            initialProperties.put(key, value.toString());
          }
        }
        dataObject.put("initialProperties", initialProperties);
      }
    }
    PrinterHolder.getPrinter().logMessage(ReactDebugOverlayTags.RN_CORE, "RNCore: load from Server");

    // getJSONObject and getString throw if "data" or "moduleName" is missing, so such a response
    // fails here before anything is opened.
    final JSONObject data = bundleJSON.getJSONObject("data");
    final String moduleName = data.getString("moduleName");

    JSONObject mrnConf = data.optJSONObject("mrnConf");
    if (mrnConf != null) {
      JSONObject fonts = mrnConf.optJSONObject("fonts");
      if (fonts != null) {
        try {
          Iterator<String> keys = fonts.keys();
          while (keys.hasNext()) {
            String fontName = keys.next();
            String fontValue = fonts.getString(fontName);
            try {
              // Passes the host and the configured value through FontsUtils.joinFontPath. If that
              // reflective call fails, the failure is logged and the configured value is kept
              // unchanged.
              Method joinFontPath = FontsUtils.class.getDeclaredMethod("joinFontPath", String.class, String.class);
              joinFontPath.setAccessible(true);
              fontValue = (String) joinFontPath.invoke(null, hostAndPort, fontValue);
            } catch (Exception e) {
              SaLogger.warnWithThrowable("MRNDebugUtils", "jumpByUrl exception", e);
            }
            if (!fontValue.startsWith("http")) {
              fontValue = "http://" + fontValue;
            }
            Method registerFont = FontsUtils.class.getDeclaredMethod("registerFont", Context.class, String.class, String.class);
            registerFont.setAccessible(true);
            registerFont.invoke(null, context, fontName, fontValue);
          }
        } catch (Exception e) {
          SaLogger.warnWithThrowable("MRNDebugUtils", "jumpByUrl exception", e);
        }
      }
    }

    // Reads the merged initialProperties on the UI thread, and the config is returned without
    // waiting for the page to open. If initialProperties is missing, the error is logged and no
    // page opens.
    UiThreadUtil.runOnUiThread(() -> {
      try {
        startMRNBaseActivity(context, moduleName, data.getJSONObject("initialProperties"));
      } catch (JSONException e) {
        SaLogger.warnWithThrowable("MRNDebugUtils", "jumpByUrl exception", e);
      }
    });
    return bundleJSON;
  }

  /**
   * Same as the three-argument form, with no start page.
   */
  public static void startDebugPage(Context context, String engineId) {
    startDebugPage(context, engineId, null);
  }

  /**
   * 以 MRNBaseActivity 方式打开指定组件
   * @param context context
   * @param mrnModuleName MRN 组件名称
   * @param jsonObj 参数
   */
  private static void startMRNBaseActivity(Context context, String mrnModuleName, JSONObject jsonObj) {
    // Returns without opening anything instead of throwing.
    if (context == null || TextUtils.isEmpty(mrnModuleName)) {
      return;
    }
    Map<String, String> paramMap = new HashMap<>();
    if (jsonObj != null) {
      Iterator<String> iterator = jsonObj.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        // optString turns nested objects and numbers into their text form.
        paramMap.put(key, jsonObj.optString(key));
      }
    }
    // Added after the copy, so it replaces any mrn_debug value from the config. Because biz and
    // entry are passed as null, startMRNPage takes them from the mrn_biz and mrn_entry properties
    // and throws IllegalArgumentException if either is absent.
    paramMap.put("mrn_debug", "true");
    startMRNPage(context, null, null, mrnModuleName, paramMap);
  }

  /**
   * @param biz         MRN mrn_biz 参数
   * @param entry       MRN mrn_entry 参数
   * @param component   MRN mrn_component 参数
   * @param extraParams 其他参数
   */
  public static void startMRNPage(Context context, String biz, String entry, String component, Map<String, String> extraParams) {
    // Unlike the other entry points, a null context throws here instead of returning.
    if (context == null) {
      throw new IllegalArgumentException("context 参数不能为空");
    }
    if (extraParams != null) {
      // Explicit arguments take priority, and the map fills in only those left null.
      if (biz == null) {
        biz = extraParams.get("mrn_biz");
      }
      if (entry == null) {
        entry = extraParams.get("mrn_entry");
      }
      if (component == null) {
        component = extraParams.get("mrn_component");
      }
    }
    // All three values must be non-empty after the fallback.
    if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry) || TextUtils.isEmpty(component)) {
      throw new IllegalArgumentException("参数不能为空");
    }
    String prefix = "mrn_internal://mrn/mrn";
    Uri.Builder builder = Uri.parse(prefix).buildUpon();
    builder.appendQueryParameter("mrn_biz", biz);
    builder.appendQueryParameter("mrn_entry", entry);
    builder.appendQueryParameter("mrn_component", component);
    if (extraParams != null) {
      Set<Map.Entry<String, String>> entries = extraParams.entrySet();
      for (Map.Entry<String, String> paramEntry : entries) {
        String key = paramEntry.getKey();
        // The three routing keys were already appended above and are skipped here, so they appear
        // only once. Null or empty values are dropped.
        if (!"mrn_biz".equals(key) && !"mrn_entry".equals(key) && !"mrn_component".equals(key)) {
          String value = paramEntry.getValue();
          if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
          }
        }
      }
    }
    // 是否使用自己的容器打开
    WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
    // The flag defaults to true, so the URI is routed through BundlePlatform unless the flag is
    // set to false.
    if (configService.getBoolean("debug_mrn_use_own_container", true)) {
      BundlePlatform.route(context, builder.toString());
    } else {
      try {
        // The class is loaded by name. ClassNotFoundException is logged and nothing opens.
        Class<?> activityClass = Class.forName("com.meituan.android.mrn.container.MRNBaseActivity");
        Intent intent = new Intent(context, activityClass);
        intent.setData(builder.build());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
      } catch (ClassNotFoundException e) {
        SaLogger.warnWithThrowable("MRNDebugUtils", "startMRNPage exception", e);
      }
    }
  }

  public static void startDebugPage(Context context, String engineId, String startPage) {
    if (context == null) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    if (context instanceof MRNBaseActivity) {
      MRNBaseActivity activity = (MRNBaseActivity) context;
      // If no id is given, it is read through reflection from the activity's MRNInstance. On
      // failure it stays null.
      if (engineId == null) {
        try {
          Method mMethod = MRNInstance.class.getDeclaredMethod("getEngineId");
          mMethod.setAccessible(true);
          engineId = (String) mMethod.invoke(activity.getMRNInstance());
        } catch (Exception e) {
          SaLogger.warnWithThrowable("MRNDebugUtils", "startDebugPage exception", e);
        }
      }
      MRNSceneCompatDelegate delegate = activity.getMRNDelegate();
      if (delegate != null) {
        MRNURL mrnURL = delegate.getMRNURL();
        if (mrnURL != null) {
          Uri uri = mrnURL.getUri();
          if (uri != null) {
            params.put("debugTargetUri", uri.toString());
          }
        }
      }
    } else if (context instanceof Activity) {
      Intent intent = ((Activity) context).getIntent();
      if (intent != null) {
        Uri uri = intent.getData();
        if (uri != null) {
          params.put("debugTargetUri", uri.toString());
        }
      }
    }
    // Checked separately from the branches above, so an MRNBaseActivity that is also an IMRNScene
    // contributes both kinds of details.
    if (context instanceof IMRNScene) {
      IMRNScene scene = (IMRNScene) context;
      params.put("debugTargetBundleName", scene.getJSBundleName());
      params.put("debugTargetMainComponentName", scene.getMainComponentName());
      Bundle bundle = scene.getLaunchOptions();
      if (bundle != null) {
        // Launch options are sent as the text of a JSON object built from the Bundle.
        params.put("debugTargetLaunchOptions", ConversionUtil.toJSONObject(bundle).toString());
      }
    }
    // A null engine id is stored here but then dropped by startMRNPage, which skips empty values.
    params.put("debugTargetEngineId", engineId);
    if (!TextUtils.isEmpty(startPage)) {
      params.put("startPage", startPage);
    }
    // Routing values are fixed to the debug component, so any routing keys in params are ignored.
    startMRNPage(context, "mrn", "mrn-debug", "mrndebug", params);
  }
}
