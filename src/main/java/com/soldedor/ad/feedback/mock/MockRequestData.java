/*
 * Request body for log uploads; Gson writes it as a JSON object whose single key is data, for
 * example {"data":"abc"}.
 */
package com.soldedor.ad.feedback.mock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MockRequestData {
    @Expose
    @SerializedName("data")
    public String data;

    public MockRequestData(String data) {
        this.data = data;
    }
}
