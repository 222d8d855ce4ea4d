// Stand-in for the web container's Share bridge call arguments, as the page sent them.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class ShareTitans {

    public JSONObject args = new JSONObject();
}
