// Stand-in for the web container's device fingerprint result.
package com.dianping.titansmodel;

public class TTFingerprint extends TTResult {

    public String fingerprint;
}
