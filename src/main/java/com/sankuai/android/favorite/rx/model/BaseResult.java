/*
 * Public-field holder for a server reply; data stays a raw Gson JsonElement, so each caller
 * decodes its own shape.
 */
package com.sankuai.android.favorite.rx.model;

import com.google.gson.JsonElement;
import com.sankuai.model.NoProguard;

@NoProguard
public class BaseResult {
    public int code;
    public String message;
    public String tip;
    public JsonElement data;
    public Error error;
}
