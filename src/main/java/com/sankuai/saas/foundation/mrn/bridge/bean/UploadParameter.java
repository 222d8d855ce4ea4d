/*
 * Describes a multipart upload with a target path, headers, extra params and a list of files.
 * parse reads path, converts params with toHashMap, parses each element of "files" through
 * UploadFile.parse and copies the header strings. files and header are always non-null, while
 * params stays null when absent. Each file may be given as a URL, resolved to a local path when
 * possible, or as base64 data.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadParameter {

    public String path;

    public Map<String, String> header;

    public List<UploadFile> files;

    public Map<String, Object> params;


    /**
     * One file to upload. It carries a location or inline data, plus the name, file name and
     * content type read from the bridge map.
     */
    public static class UploadFile {

        public String fileUrl;

        public String base64Data;

        public String name;

        public String fileName;

        public String contentType;

        public static UploadFile parse(@NonNull ReadableMap source) {
            final UploadFile file = new UploadFile();

            // The URL is resolved to a file path through AppEventService. When that lookup yields
            // null, the original URL string is stored unchanged.
            if (source.hasKey("fileUrl")) {
                final String fileUrl = source.getString("fileUrl");
                final String path = BundlePlatform.getService(AppEventService.class)
                        .getFilePathByUri(Uri.parse(fileUrl));
                file.fileUrl = (path != null) ? path : fileUrl;
            }

            if (source.hasKey("base64Data")) {
                file.base64Data = source.getString("base64Data");
            }

            // These three keys are read without a hasKey check, unlike fileUrl and base64Data.
            file.name = source.getString("name");
            file.contentType = source.getString("contentType");
            file.fileName = source.getString("fileName");
            return file;
        }

    }

    public static UploadParameter parse(@NonNull ReadableMap start) {

        final UploadParameter uploadArgument = new UploadParameter();
        // The path is read without a hasKey check, so no default or exception of its own is
        // applied here.
        uploadArgument.path = start.getString("path");

        // data
        if (start.hasKey("params")) {
            final ReadableMap params = start.getMap("params");
            if (params != null) {
                uploadArgument.params = params.toHashMap();
            }
        }

        uploadArgument.files = new ArrayList<>();
        ReadableArray files = start.getArray("files");
        // A null array leaves files as an empty list; otherwise every element is parsed in order.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // Each element is expected to be a map, because UploadFile.parse takes a non-null
                // ReadableMap.
                final ReadableMap next = files.getMap(i);
                uploadArgument.files.add(UploadFile.parse(next));
            }
        }

        // header
        uploadArgument.header = new HashMap<>();
        // The header map already exists at this point, so an upload with no "header" key gets an
        // empty map rather than null.
        if (start.hasKey("header")) {
            ReadableMap headers = start.getMap("header");
            ReadableMapKeySetIterator keys = headers == null ? null : headers.keySetIterator();

            while (keys != null && keys.hasNextKey()) {
                String key = keys.nextKey();
                uploadArgument.header.put(key, headers.getString(key));
            }
        }

        return uploadArgument;
    }
}
