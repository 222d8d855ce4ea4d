// Stand-in for the web container's Bind bridge call arguments, as the page sent them.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class BindTitans {

    public JSONObject args = new JSONObject();
}
