// Stand-in for the dynamic loader's download request: the libraries to fetch.
package com.meituan.android.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynParams {
    private final List<String> libraryNames;

    DynParams(List<String> libraryNames) {
        this.libraryNames = Collections.unmodifiableList(new ArrayList<>(libraryNames));
    }

    public List<String> getLibraryNames() {
        return libraryNames;
    }

    public static class DynParamsBuilder {
        private final List<String> libraryNames = new ArrayList<>();

        public DynParamsBuilder setLibraryNames(List<String> names) {
            libraryNames.clear();
            if (names != null) {
                libraryNames.addAll(names);
            }
            return this;
        }

        public DynParams build() {
            return new DynParams(libraryNames);
        }
    }
}
