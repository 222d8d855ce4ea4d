/*
 * Gson target for the JSON string given to previewImage. It holds the image list, the entry to
 * open first, a scene token used for the permission check and the viewer, and whether saving is
 * offered.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class PreviewImageModel implements Serializable {
    private static final long serialVersionUID = 2295553750700416242L;

    @SerializedName("urls")
    public List<String> urls;

    @SerializedName("current")
    public String current;

    @SerializedName("sceneToken")
    public String sceneToken;

    /**
     * A primitive left out of the JSON keeps its default of false, so the save option is hidden
     * unless asked for.
     */
    @SerializedName("isShowSaveImageMenu")
    public boolean isShowSaveImageMenu;
}
