/*
 * Parcelable block of one title and a list of content strings.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewDealDataTermsStyle extends StructBase {

    /**
     * Neither field has an initializer, so both are null on a fresh instance, unlike most strings
     * in this package.
     */
    @Field(name = "title", required = false, id = 1)
    public String title;

    @Field(name = "content", required = false, id = 2)
    public List<String> content;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewDealDataTermsStyle>(NewDealDataTermsStyle.class);
}
