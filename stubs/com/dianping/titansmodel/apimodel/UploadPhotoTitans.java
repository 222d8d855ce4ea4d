// Stand-in for the web container's UploadPhoto bridge call arguments, as the page sent them.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class UploadPhotoTitans {

    public JSONObject args = new JSONObject();
}
