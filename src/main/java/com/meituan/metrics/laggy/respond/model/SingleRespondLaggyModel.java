/*
 * Holds one embedded JS page's identity and measured times as strings, and is built only through
 * MRNBuilder or PicassoBuilder. Each builder fixes techStack to its own constant and fills only
 * that stack's fields. getExtras then turns whatever was set into a flat map for a report, so the
 * other stack's fields, left null, drop out. Both builders write straight into a single model
 * instance, so the model that build() returns is the same object the builder goes on changing.
 */
package com.meituan.metrics.laggy.respond.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One JS page (MRN or Picasso) inside a native page, as its container reports it to the respond
 * laggy monitor: which page it is, and the times its container measured.
 */
public class SingleRespondLaggyModel {

    /**
     * These are the values techStack can hold; each builder's constructor assigns one, and nothing
     * else sets the field.
     */
    public static final String TECH_STACK_MRN = "mrn";
    public static final String TECH_STACK_PICASSO = "picasso";

    private String techStack;
    private String pageName;
    // MRN
    private String biz;
    private String entry;
    private String component;
    private String bundleVersion;
    private String exchangeTime;
    private String bridgeTime;
    private String segment5;
    // Picasso
    private String picassoId;
    private String jsVersion;
    private String divaVersion;
    private String segment6;
    private String funnel;
    // both
    private String accessTime;

    /**
     * Private so that a model comes only from the nested builders, which reach the fields
     * directly.
     */
    private SingleRespondLaggyModel() {
    }

    public String getTechStack() {
        return techStack;
    }

    public String getPageName() {
        return pageName;
    }

    public String getBiz() {
        return biz;
    }

    public String getEntry() {
        return entry;
    }

    public String getComponent() {
        return component;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    /**
     * The getMrn* getters are aliases: getMrnName returns entry, and the others return the same
     * fields as getBiz, getComponent and getBundleVersion.
     */
    public String getMrnName() {
        return entry;
    }

    public String getMrnBiz() {
        return biz;
    }

    public String getMrnComponent() {
        return component;
    }

    public String getMrnBundleVersion() {
        return bundleVersion;
    }

    public String getPicassoId() {
        return picassoId;
    }

    /**
     * Returns the same value as getPicassoId.
     */
    public String getPicassoPage() {
        return picassoId;
    }

    public String getJsVersion() {
        return jsVersion;
    }

    public String getDivaVersion() {
        return divaVersion;
    }

    /** The model's page fields and times, without the empty ones. */
    public Map<String, Object> getExtras() {
        // techStack and pageName are not put in the map, and biz goes under the key bizName. For
        // an MRN model with only biz "x" and accessTime "12" set, the map holds exactly bizName=x
        // and accessTime=12.
        Map<String, Object> extras = new HashMap<>();
        put(extras, "bizName", biz);
        put(extras, "entry", entry);
        put(extras, "component", component);
        put(extras, "bundleVersion", bundleVersion);
        put(extras, "exchangeTime", exchangeTime);
        put(extras, "bridgeTime", bridgeTime);
        put(extras, "segment5", segment5);
        put(extras, "picassoId", picassoId);
        put(extras, "jsVersion", jsVersion);
        put(extras, "divaVersion", divaVersion);
        put(extras, "segment6", segment6);
        put(extras, "funnel", funnel);
        put(extras, "accessTime", accessTime);
        return extras;
    }

    /**
     * Skips only null values; an empty string is still put.
     */
    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * This builder sets techStack, pageName, accessTime and the MRN fields; the Picasso fields
     * stay null.
     */
    public static class MRNBuilder {
        /**
         * Created together with the builder, so every setter writes into this one object.
         */
        private final SingleRespondLaggyModel model = new SingleRespondLaggyModel();

        public MRNBuilder() {
            model.techStack = TECH_STACK_MRN;
        }

        public MRNBuilder pageName(String pageName) {
            model.pageName = pageName;
            return this;
        }

        public MRNBuilder biz(String biz) {
            model.biz = biz;
            return this;
        }

        public MRNBuilder entry(String entry) {
            model.entry = entry;
            return this;
        }

        public MRNBuilder component(String component) {
            model.component = component;
            return this;
        }

        public MRNBuilder bundleVersion(String bundleVersion) {
            model.bundleVersion = bundleVersion;
            return this;
        }

        public MRNBuilder exchangeTime(String exchangeTime) {
            model.exchangeTime = exchangeTime;
            return this;
        }

        public MRNBuilder accessTime(String accessTime) {
            model.accessTime = accessTime;
            return this;
        }

        public MRNBuilder segment5(String segment5) {
            model.segment5 = segment5;
            return this;
        }

        public MRNBuilder bridgeTime(String bridgeTime) {
            model.bridgeTime = bridgeTime;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Setters called after build, or a second
         * build, change and return that same model.
         */
        public SingleRespondLaggyModel build() {
            return model;
        }
    }

    /**
     * This builder sets techStack, pageName, accessTime and the Picasso fields; the MRN fields
     * stay null.
     */
    public static class PicassoBuilder {
        private final SingleRespondLaggyModel model = new SingleRespondLaggyModel();

        public PicassoBuilder() {
            model.techStack = TECH_STACK_PICASSO;
        }

        public PicassoBuilder pageName(String pageName) {
            model.pageName = pageName;
            return this;
        }

        public PicassoBuilder picassoId(String picassoId) {
            model.picassoId = picassoId;
            return this;
        }

        public PicassoBuilder jsVersion(String jsVersion) {
            model.jsVersion = jsVersion;
            return this;
        }

        public PicassoBuilder divaVersion(String divaVersion) {
            model.divaVersion = divaVersion;
            return this;
        }

        public PicassoBuilder accessTime(String accessTime) {
            model.accessTime = accessTime;
            return this;
        }

        public PicassoBuilder segment6(String segment6) {
            model.segment6 = segment6;
            return this;
        }

        public PicassoBuilder funnel(String funnel) {
            model.funnel = funnel;
            return this;
        }

        /**
         * Like MRNBuilder.build, returns the one instance this builder keeps writing to.
         */
        public SingleRespondLaggyModel build() {
            return model;
        }
    }
}
