// Stand-in for the web container's Pay bridge call arguments, as the page sent them.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class PayTitans {

    public JSONObject args = new JSONObject();
}
