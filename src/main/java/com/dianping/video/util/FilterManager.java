/*
 * Keeps one process-wide list of filter descriptions and looks filters up by name, key or image
 * path. Each FilterModel records where its image lives, as an asset path or a file path chosen by
 * isAsset. It can decode that image on demand and can be sent through a Parcel. getInstance
 * creates the singleton lazily. setFilters replaces the list, and addFilters appends without
 * removing duplicates. getFilters returns the live list, so changes made through it reach every
 * lookup, and lookups return the first match in list order or null.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    private static FilterManager instance = null;

    public static class FilterModel implements Parcelable {
        public String name;                 // filter name
        public String label;                // filter label
        public String key;
        public int type;
        public String assetPath;            // load filter image from asset if 'isAsset' is true
        public String filePath;             // load filter image from file path if 'isAsset' is false
        public boolean isAsset;             // bitmap from asset or file
        public String extraInfo;            // extra filter info
        public String extraTag;
        public int extraFlags;
        
        /**
         * loadBitmap does not fill this field; it returns a new Bitmap without storing it here.
         * The field is also not written to a Parcel, so it is null after unparceling.
         */
        public Bitmap bitmap = null;

        /**
         * Models built by name start at full strength 1.0; unparceled models take the value that
         * was sent.
         */
        public float intensity = 1.0f;

        public static final int VERSION = 100;

        public FilterModel(String filterName) {
            this.name = filterName;
        }

        /**
         * Opens the asset or the file according to isAsset, but only when the matching path is
         * non-null. In any other case, or when opening or decoding fails, the result is null.
         */
        public Bitmap loadBitmap(Context context) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                if (assetPath != null && isAsset) {
                    inputStream = context.getResources().getAssets().open(assetPath);
                } else if (filePath != null && !isAsset) {
                    inputStream = new FileInputStream(filePath);
                }

                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        public String getPath() {
            if (isAsset)
                return assetPath;
            return filePath;
        }

        /**
         * Asset filters count as available without checking that the asset exists; file filters
         * count only when filePath is set and the file is present.
         */
        public boolean isAvailable() {
            boolean result = false;
            if (isAsset) {
                result = true;
            } else if (filePath != null){
                File f = new File(filePath);
                if (f.exists()) {
                    result = true;
                }
            }
            
            return result;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written here in exactly the order the Parcel constructor reads them.
            // A new field must be added at the same position in both places, or every later field
            // is read wrongly.
            dest.writeString(name);
            dest.writeString(label);
            dest.writeString(key);
            dest.writeString(assetPath);
            dest.writeString(filePath);
            dest.writeByte((byte)(isAsset ? 1 : 0));
            dest.writeFloat(intensity);
            dest.writeInt(type);
            dest.writeString(extraInfo);
            dest.writeString(extraTag);
            dest.writeInt(extraFlags);
        }
        
        protected FilterModel(Parcel in) {
            name = in.readString();
            label = in.readString();
            key = in.readString();
            assetPath = in.readString();
            filePath = in.readString();
            isAsset = in.readByte() != 0;
            intensity = in.readFloat();
            type = in.readInt();
            extraInfo = in.readString();
            extraTag = in.readString();
            extraFlags = in.readInt();
        }
        
        public static final Creator<FilterModel> CREATOR = new Creator<FilterManager.FilterModel>() {
            @Override
            public FilterModel createFromParcel(Parcel in) {
                return new FilterModel(in);
            }

            @Override
            public FilterModel[] newArray(int size) {
                return new FilterModel[size];
            }
            
        };
    }

    private final ArrayList<FilterModel> filters = new ArrayList<FilterManager.FilterModel>();

    private FilterManager() {
        
    }
    
    public static FilterManager getInstance() {
        // The second null check inside the class lock stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null)
                    instance = new FilterManager();
            }
        }
        
        return instance;
    }
    
    public FilterModel findFilterByName(String filterName) {
        for (FilterModel model : filters) {
            // Because the comparison calls equals on the model's name, a null filterName matches
            // nothing. With duplicate names, the earliest model in the list wins.
            if (model.name.equals(filterName)) {
                return model;
            }
        }
        
        return null;
    }

    public FilterModel findFilterByKey(String filterKey) {
        for (FilterModel model : filters) {
            if (model.key.equals(filterKey)) {
                return model;
            }
        }

        return null;
    }

    public FilterModel findFilter(String path) {
        // A null path returns the first filter as a default when any exist; for example, with
        // filters [A, B], findFilter(null) gives A. Otherwise each model is matched against its
        // assetPath or its filePath, as its own isAsset flag selects.
        if (path == null && filters.size() > 0) {
            return filters.get(0);
        }
        for (FilterModel model : filters) {
            if (model.isAsset && path.equals(model.assetPath)){
                return model;
            } else if (!model.isAsset && path.equals(model.filePath)) {
                return model;
            }
        }

        return null;
    }

    public void setFilters(List<FilterModel> filters) {
        this.filters.clear();
        // Refills the existing list object, so references obtained earlier from getFilters see the
        // new contents.
        this.filters.addAll(filters);
    }
    
    public void addFilters(List<FilterModel> filters) {
        this.filters.addAll(filters);
    }

    public ArrayList<FilterModel> getFilters() {
        return filters;
    }
}
