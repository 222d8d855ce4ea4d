/*
 * Registers this app's bridge modules and custom views with React Native. createNativeModules
 * joins two lists into one growable list. The 31 common modules built here come first, followed by
 * the six from SaaSMRNExtModules. createViewManagers supplies three view managers. Every call
 * builds fresh instances tied to the context React passes in, and nothing is cached between calls.
 */
package com.sankuai.saas.foundation.mrn.reactpackage;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.foundation.mrn.bridge.AudioMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.BackgroundFloatingModule;
import com.sankuai.saas.foundation.mrn.bridge.BundleMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.CacheMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.CameraMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.CodeLogModule;
import com.sankuai.saas.foundation.mrn.bridge.CustomNavigatorMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.DBMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.DeviceMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.EnvironmentMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.FileManagerMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.GrayStrategyMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.HornMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.ImageUtilsMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.KeepAliveMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.MRNPageRouter;
import com.sankuai.saas.foundation.mrn.bridge.ModalMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.NavigatorMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.NetworkMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.OrientationModule;
import com.sankuai.saas.foundation.mrn.bridge.PhoneMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.PlayMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.PopUpMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.PrinterMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.RCTBluetoothSerialMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.ScanMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.ScrollViewCompatModule;
import com.sankuai.saas.foundation.mrn.bridge.SharkMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.SystemSettingModule;
import com.sankuai.saas.foundation.mrn.bridge.WeakNetworkMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.WeaklyConfigMRNModule;
import com.sankuai.saas.foundation.mrn.focus.MRNKeyViewManager;
import com.sankuai.saas.foundation.mrn.mrnview.MRNViewManager;
import com.sankuai.saas.foundation.mrn.mrnview.modal.ReactModalHostManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SaasMRNReactPackage implements ReactPackage {

  /**
   * React Native calls this when it reads the package; the same context is given to every module
   * in both lists.
   */
  @Override
  public List<NativeModule> createNativeModules(
      @NonNull ReactApplicationContext reactApplicationContext) {

    // A new ArrayList is needed because both source lists come from Arrays.asList and are
    // fixed-size, so calling addAll on them would throw UnsupportedOperationException.
    List<NativeModule> result = new ArrayList<>();
    // Common modules go in before the extension ones; a module class listed in both places would
    // be created twice, since nothing here removes duplicates.
    result.addAll(commonNativeModule(reactApplicationContext));
    result.addAll(SaaSMRNExtModules.modules(reactApplicationContext));

    // For example, 31 common plus 6 extension modules gives a list of 37, in that order.
    return result;
  }

  /**
   * Creates one instance per entry, 31 in all, each given the same context; a new bridge module is
   * registered by adding a line here or in SaaSMRNExtModules.
   */
  private List<NativeModule> commonNativeModule(
      @NonNull ReactApplicationContext reactApplicationContext) {
    return Arrays.asList(
        new AudioMRNModule(reactApplicationContext),
        new BundleMRNModule(reactApplicationContext),
        new CacheMRNModule(reactApplicationContext),
        new CameraMRNModule(reactApplicationContext),
        new CodeLogModule(reactApplicationContext),
        new CustomNavigatorMRNModule(reactApplicationContext),
        new DBMRNModule(reactApplicationContext),
        new DeviceMRNModule(reactApplicationContext),
        new EnvironmentMRNModule(reactApplicationContext),
        new HornMRNModule(reactApplicationContext),
        new ImageUtilsMRNModule(reactApplicationContext),
        new ModalMRNModule(reactApplicationContext),
        new MRNPageRouter(reactApplicationContext),
        new NavigatorMRNModule(reactApplicationContext),
        new NetworkMRNModule(reactApplicationContext),
        new PhoneMRNModule(reactApplicationContext),
        new PlayMRNModule(reactApplicationContext),
        new RCTBluetoothSerialMRNModule(reactApplicationContext),
        new ScanMRNModule(reactApplicationContext),
        new SharkMRNModule(reactApplicationContext),
        new SystemSettingModule(reactApplicationContext),
        new WeaklyConfigMRNModule(reactApplicationContext),
        new PrinterMRNModule(reactApplicationContext),
        new WeakNetworkMRNModule(reactApplicationContext),
        new KeepAliveMRNModule(reactApplicationContext),
        new FileManagerMRNModule(reactApplicationContext),
        new PopUpMRNModule(reactApplicationContext),
        new GrayStrategyMRNModule(reactApplicationContext),
        new ScrollViewCompatModule(reactApplicationContext),
        new BackgroundFloatingModule(reactApplicationContext),
        new OrientationModule(reactApplicationContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactApplicationContext) {
    // Only MRNViewManager takes the context; the other two managers are built without arguments.
    // The list is fixed-size, like the module lists.
    return Arrays.asList(
        new MRNViewManager(reactApplicationContext),
        new ReactModalHostManager(),
        new MRNKeyViewManager()
    );
  }
}
