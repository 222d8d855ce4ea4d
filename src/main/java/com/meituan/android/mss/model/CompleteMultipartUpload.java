package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the complete-multipart-upload request: the parts in ascending part-number order.
 */
@Root(name = "CompleteMultipartUpload", strict = false)
@Keep
public class CompleteMultipartUpload {

    @ElementList(inline = true, entry = "Part")
    public List<Part> parts = new ArrayList<>();
}
