// Stand-in for the web container's GetFingerprint bridge call arguments, as the page sent them.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class GetFingerprintTitans {

    public JSONObject args = new JSONObject();
}
