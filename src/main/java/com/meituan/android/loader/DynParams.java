package com.meituan.android.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a download pass of the dynamic loader asks for: native libraries (primary modules, checked
 * as {@link DynLoader#TYPE_LIB}) and asset bundles (secondary modules, {@link DynLoader#TYPE_ASSETS}).
 * A bundle whose name contains one of the names is fetched whatever its priority.
 */
public class DynParams {
    private final List<String> libs;
    private final List<String> assets;

    DynParams(List<String> libs, List<String> assets) {
        this.libs = Collections.unmodifiableList(new ArrayList<>(libs));
        this.assets = Collections.unmodifiableList(new ArrayList<>(assets));
    }

    public List<String> getPrimaryModules() {
        return libs;
    }

    public List<String> getSecondaryModules() {
        return assets;
    }

    /**
     * Bundles that are fetched whatever their priority: every module asked for.
     */
    public String[] getFileMatchList() {
        List<String> all = new ArrayList<>(libs);
        all.addAll(assets);
        return all.toArray(new String[0]);
    }

    /**
     * No bundle is named apart from the modules.
     */
    public String[] getBlockList() {
        return null;
    }

    @Override
    public String toString() {
        return "DynParams{libs=" + libs + ", assets=" + assets + '}';
    }

    public static class DynParamsBuilder {
        private final List<String> libs = new ArrayList<>();
        private final List<String> assets = new ArrayList<>();

        public DynParamsBuilder setLibs(List<String> names) {
            libs.clear();
            if (names != null) {
                libs.addAll(names);
            }
            return this;
        }

        public DynParamsBuilder setAssets(List<String> names) {
            assets.clear();
            if (names != null) {
                assets.addAll(names);
            }
            return this;
        }

        public DynParams build() {
            return new DynParams(libs, assets);
        }
    }
}
