package com.honeywell.licensing;

import java.util.List;

/**
 * To enable getting the list of enabled licenses back
 */


public interface LicenseListCallback {

  /**
   * callback for returning the list of enabled licenses.
   *
   * @param resultCode   returned state
   * @param licenses   returned updated licenses state
   */
  void onLicenseListResult(int resultCode, List<License> licenses);
}
