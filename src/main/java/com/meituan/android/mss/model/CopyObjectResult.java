/*
 * Maps the XML reply to a copy-object request. Unknown elements are ignored, and an absent ETag or
 * LastModified stays null.
 */
package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CopyObjectResult", strict = false)
@Keep
public class CopyObjectResult {

    @Element(name = "ETag", required = false)
    public String eTag;

    @Element(name = "LastModified", required = false)
    public String lastModified;
}
