/*
 * Exposes two MSI methods that run the same Yoda verification flow. startVerify checks the request
 * code, registers a network-environment hook, gets a YodaConfirm bound to the caller's activity
 * whose listener forwards errors, results and cancellation to the MsiContext, applies optional UI
 * settings, and then starts confirmation. The UI settings come from the request's _mt object:
 * buildAuthPageConfig copies selected primitive fields under new keys through putConfigValue, a
 * theme style is resolved by name from app resources, and a face shade mode is read directly.
 */
package com.meituan.msi.yoda;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiBugFixConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class YodaAPI implements IMsiApi {

  public final static int ERROR_TYPE_CLIENT = 1;
  public final static int ERROR_TYPE_PARAM = 2;
  /**
   * These aliases reuse the values 1 and 2, so business and client errors, and server and param
   * errors, carry identical numbers.
   */
  public final static int ERROR_TYPE_BUSINESS = ERROR_TYPE_CLIENT;
  public final static int ERROR_TYPE_SERVER = ERROR_TYPE_PARAM;

  /**
   * Returns -1 when the field is absent or cannot be read as an int, and applyUiConfig treats -1
   * as not set.
   */
  private int getFaceShadeMode(JsonObject normal) {
    int faceShadeMode = -1;
    try {
      if (normal.has("faceShadeMode")) {
        faceShadeMode = normal.get("faceShadeMode").getAsInt();
      }
    } catch (Exception e) {
      ApiLog.error("Failed to getFaceMode : " + ApiLog.throwableToString(e));
    }
    return faceShadeMode;
  }

  /**
   * Resolves _mt.themeStyleName to a style resource id in the app package; 0 means no style, which
   * is also what getIdentifier returns for an unknown name and what any caught exception leaves.
   */
  private static int getThemeStyleId(YodaParam param) {
    int themeStyleId = 0;
    try {
      JsonElement styleNameJE = param._mt.get("themeStyleName");
      Context context = ApiPortalGlobalEnv.getContext();
      if (styleNameJE != null && context != null) {
        String themeStyleName = styleNameJE.getAsString();
        Resources resources = context.getResources();

        //参数不正确或存在异常时返回0
        if (!TextUtils.isEmpty(themeStyleName) && resources != null) {
          themeStyleId = resources.getIdentifier(themeStyleName, "style", context.getPackageName());
        }
      }
    } catch (Exception e) {
      ApiLog.error("Failed to getThemeStyleId : " + ApiLog.throwableToString(e));
    }
    return themeStyleId;
  }

  /**
   * 拼装授权页Config
   */
  private JSONObject buildAuthPageConfig(YodaParam param) {
    // Past this check an object is always returned, possibly empty, even if parsing fails midway.
    if (param == null || param._mt == null) return null;

    JSONObject authPageConfig = new JSONObject();

    try {
      //授权协议内容
      JsonObject authPageConfigJO = param._mt.getAsJsonObject("authPageConfig");
      if (authPageConfigJO != null) {
        // For example, authPageConfig.navigationBarTitle "Verify" is stored as naviBarTitle
        // "Verify".
        putConfigValue(authPageConfigJO, "navigationBarTitle", authPageConfig, "naviBarTitle");
        putConfigValue(authPageConfigJO, "title", authPageConfig, "title");
        putConfigValue(authPageConfigJO, "content", authPageConfig, "content");
        putConfigValue(authPageConfigJO, "userAgreementUrlText", authPageConfig, "userProtocolUrlText");
        putConfigValue(authPageConfigJO, "userAgreementUrl", authPageConfig, "userProtocolUrl");
        putConfigValue(authPageConfigJO, "userAgreementBubbleText", authPageConfig, "userProtocolBubbleText");
      }

      JsonObject themeConfigJO = param._mt.getAsJsonObject("themeConfig");
      if (themeConfigJO != null) {
        putConfigValue(themeConfigJO, "guideImgUrl", authPageConfig, "imgUrl");
        putConfigValue(themeConfigJO, "globalButtonTextColor", authPageConfig, "btnColor", "yodaButtonTextColor");
        // One source value fans out to several keys: globalThemeColor "#FF6600" is put under
        // btnBgColor, faceFaqActionTitleColor and yodaCommonThemeColor.
        putConfigValue(themeConfigJO, "globalThemeColor", authPageConfig, "btnBgColor", "faceFaqActionTitleColor", "yodaCommonThemeColor");
      }
    } catch (JSONException e) {
      ApiLog.error("Failed to parse Yoda UI Config : " + ApiLog.throwableToString(e));
    }
    return authPageConfig;
  }

  /**
   * Copies key2JO[key] into config under every non-empty design key, but only when it is a string,
   * boolean or number primitive; objects, arrays and JSON null are logged and skipped.
   */
  private void putConfigValue(JsonObject key2JO, String key, JSONObject config, String... designKeys) throws JSONException {
    if (key2JO == null || config == null) return;

    if (TextUtils.isEmpty(key)) return;

    if (designKeys == null || designKeys.length == 0) return;

    JsonElement jElement = key2JO.get(key);
    if (jElement == null) return;

    if (!jElement.isJsonPrimitive()) {
      ApiLog.error("Support jsonPrimitive type only!");
      return;
    }

    JsonPrimitive jPrimitive = null;
    Object value = null;
    try {
      jPrimitive = jElement.getAsJsonPrimitive();
    } catch (IllegalStateException e) {
      ApiLog.error("Failed to covert to jsonPrimitive : " + ApiLog.throwableToString(e));
    }

    if (jPrimitive == null) {
      return;
    }

    if (jPrimitive.isString()) {
      value = jPrimitive.getAsString();
    } else if (jPrimitive.isBoolean()) {
      value = jPrimitive.getAsBoolean();
    } else if (jPrimitive.isNumber()) {
      value = jPrimitive.getAsNumber();
    }

    if (value == null) return;

    for (String designKey : designKeys) {
      if (TextUtils.isEmpty(designKey)) continue;
      // A JSONException here propagates to buildAuthPageConfig, which logs it and keeps the keys
      // already written.
      config.put(designKey, value);
    }
  }

  private void applyUiConfig(YodaConfirm yodaConfirm, YodaParam param) {
    if (param == null || param._mt == null) return;

    //授权页Config
    JSONObject authPageConfig = buildAuthPageConfig(param);

    //主题样式
    int themeStyleId = getThemeStyleId(param);

    if (themeStyleId == 0 && authPageConfig == null) return;

    YodaUIConfig yodaUIConfig = YodaUIConfig.create();

    if (themeStyleId != 0) {
      yodaUIConfig.setThemeStyleId(themeStyleId);
    }

    if (authPageConfig != null) {
      yodaUIConfig.setUiConfigJson(authPageConfig);

      // The navigation title is also pushed to the toolbar, not just left in the config JSON.
      String naviBarTitle = authPageConfig.optString("naviBarTitle");
      if (!TextUtils.isEmpty(naviBarTitle)) {
        yodaUIConfig.setToolbarTitle(naviBarTitle);
      }

      int faceShadeMode = getFaceShadeMode(param._mt);
      if (faceShadeMode != -1) {
        yodaUIConfig.setFaceMaskMode(faceShadeMode);
      }

      // applyUiConfig runs before startConfirm, so this config is registered before verification
      // starts.
      yodaConfirm.registerBusinessUIConfig(yodaUIConfig);
    }
  }

  private void startVerify(final YodaParam param, final MsiContext context) {
    // A missing param or empty requestCode fails with the param error type and code 1 without
    // touching Yoda.
    if (param == null || TextUtils.isEmpty(param.requestCode)) {
      context.onError("Wrong Yoda API param.", new com.meituan.msi.api.Error(ERROR_TYPE_PARAM, 1));
      return;
    }

    //设置网络环境
    setNetEnvHook(param);

    try {
      // The cast needs the MSI activity to be a FragmentActivity; a ClassCastException, like any
      // exception from setup or startConfirm, ends in the catch below.
      YodaConfirm yodaConfirm = YodaConfirm.getInstance((FragmentActivity) context.getActivity(), new YodaResponseListener() {
        @Override
        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
          // The flag decides whether Yoda's error code reaches the caller: when set, a
          // YodaResponse with requestCode and businessErrorCode is returned with status 500;
          // otherwise only the message is sent.
          if (MsiBugFixConfig.getConfig().returnYodaBusinessErrorCode) {
            YodaResponse rsp = new YodaResponse();
            rsp.requestCode = requestCode;
            rsp.businessErrorCode = error.code;
            context.onErrorWithData(500, error.message, rsp, new com.meituan.msi.api.Error(ERROR_TYPE_BUSINESS, ERROR_TYPE_SERVER));
          } else {
            context.onError(error.message, new com.meituan.msi.api.Error(ERROR_TYPE_BUSINESS, ERROR_TYPE_SERVER));
          }
        }

        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
          YodaResponse response = new YodaResponse();
          response.requestCode = requestCode;
          response.responseCode = responseCode;
          context.onSuccess(response);
        }

        @Override
        public void onCancel(String requestCode) {
          // Cancellation is reported as code 101 with a fixed "user cancelled verification"
          // message.
          context.onErrorWithCode(101, "用户取消验证", new com.meituan.msi.api.Error(ERROR_TYPE_BUSINESS, ERROR_TYPE_CLIENT));
        }
      });

      //文案设置
      applyUiConfig(yodaConfirm, param);

      yodaConfirm.startConfirm(param.requestCode);
    } catch (Exception e) {
      // The exception is dropped, and the caller gets an empty message with error (2, 2).
      context.onError("", new com.meituan.msi.api.Error(ERROR_TYPE_SERVER, ERROR_TYPE_PARAM));
    }
  }

  /**
   * Each verify call registers a new hook that captures this param's env. getNetEnv returns 1
   * outside debug builds or for an unlisted env; in debug, "Dev" gives 3, "Test" 5, "Stage" 2, and
   * "PPE" or "Beta" 4.
   */
  private void setNetEnvHook(final YodaParam param) {
    YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
      @Override
      public int getNetEnv() {
        if (ApiPortalGlobalEnv.isDebug()) {
          switch (param.env) {
            case "Dev":
              return 3;
            case "Test":
              return 5;
            case "Stage":
              return 2;
            case "PPE":
            case "Beta":
              return 4;
          }
        }
        return 1;
      }
    });
  }

  /**
   * Both MSI names route to the identical startVerify flow.
   */
  @MsiApiMethod(name = "startFacialRecognitionVerify", request = YodaParam.class, response = YodaResponse.class, version = "1.1.0")
  public void startFacialRecognitionVerify(final YodaParam param, final MsiContext context) {
    startVerify(param, context);
  }

  @MsiApiMethod(name = "yodaVerify", request = YodaParam.class, response = YodaResponse.class, version = "1.1.0")
  public void yodaVerify(final YodaParam param, final MsiContext context) {
    startVerify(param, context);
  }
}
