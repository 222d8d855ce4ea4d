/*
 * Builds a list of six more native modules, each bound to the given context, which
 * SaasMRNReactPackage.createNativeModules appends after its common modules. Each call creates new
 * instances.
 */
package com.sankuai.saas.foundation.mrn.reactpackage;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sankuai.saas.foundation.mrn.bridge.NaviSafetyMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.NavigateMRNModule;
import com.sankuai.saas.foundation.offline.fetchflow.mrn.FetchFlowModule;
import com.sankuai.saas.foundation.offline.mrn.OfflineMRNModule;
import com.sankuai.saas.foundation.tts.TTSMRNModule;
import com.sankuai.saas.foundation.xunfei.XunfeiMRNModule;

import java.util.Arrays;
import java.util.List;

public class SaaSMRNExtModules {

  public static List<NativeModule> modules(@NonNull ReactApplicationContext reactContext) {
    // The list from Arrays.asList is fixed-size, so code that needs to extend it copies it first,
    // as createNativeModules does with addAll.
    return Arrays.asList(
        new TTSMRNModule(reactContext),
        new XunfeiMRNModule(reactContext),
        new NavigateMRNModule(reactContext),
        new NaviSafetyMRNModule(reactContext),
        new OfflineMRNModule(reactContext),
        new FetchFlowModule(reactContext)
    );
  }
}
