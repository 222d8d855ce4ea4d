package com.honeywell.licensing;

/**
 * To enable license checking of an application
 */
public interface LicenseCallback {

  /**
   * callback for the results of checking whether a particular license should
   * be enabled with this application.
   *
   * @param resultCode   returned state
   * @param statusMessage   returned (detailed) status message
   * @param license   returned updated license state
   */
  void onLicenseResult(int resultCode, String statusMessage, License license);
}
