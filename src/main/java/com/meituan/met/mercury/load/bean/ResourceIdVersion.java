/*
 * Pairs a resource id with a version. It is built either directly or from a DDResource's name and
 * version, and transformToList maps a whole DDResource list at once.
 */
package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;

import com.meituan.met.mercury.load.core.DDResource;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ResourceIdVersion {
    public String id;
    public String version;

    public ResourceIdVersion(DDResource resource) {
        this(resource.getName(), resource.getVersion());
    }

    public static List<ResourceIdVersion> transformToList(List<DDResource> ddResources) {
        // A null input yields null rather than an empty list; otherwise the result has one entry
        // per resource, in the same order.
        if (ddResources == null) {
            return null;
        }
        List<ResourceIdVersion> deleteList = new ArrayList<>();

        for (DDResource ddResource : ddResources) {
            deleteList.add(new ResourceIdVersion(ddResource));
        }
        return deleteList;
    }

    public ResourceIdVersion(String id, String version) {
        super();
        this.id = id;
        this.version = version;
    }


    @Override
    public String toString() {
        return "ResourceIdVersion{" +
                "id='" + id + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
