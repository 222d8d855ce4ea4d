/*
 * Process-wide singleton holding the hardware-decode model, created lazily with double-checked
 * locking on a volatile field. hasHwDecodeModel lets callers test for a model without reading it,
 * and the nested classes hold scene and source constants.
 */
package com.sankuai.meituan.video.persona;

public class PersonaConfig {
    private static volatile PersonaConfig instance;
    private PersonaConfigHWDecodeModel hwDecodeModel;

    public static PersonaConfig getInstance() {
        if (instance == null) {
            synchronized (PersonaConfig.class) {
                if (instance == null) {
                    instance = new PersonaConfig();
                }
            }
        }
        return instance;
    }

    private PersonaConfig() {

    }


    public PersonaConfigHWDecodeModel getHwDecodeModel() {
        return hwDecodeModel;
    }

    /**
     * False until setHwDecodeModel is given a non-null model; PersonaManager passes this flag to
     * its init callbacks.
     */
    public boolean hasHwDecodeModel() {
        return hwDecodeModel != null;
    }

    public void setHwDecodeModel(PersonaConfigHWDecodeModel hwDecodeModel) {
        this.hwDecodeModel = hwDecodeModel;
    }

    public static class PersonaConfigScene {
        public static final String SCENE_NAME = "";
    }

    public static class PersonaConfigSource {
        public static final String SOURCE_PRIMARY = "";
        public static final String SOURCE_SECONDARY = "";
    }
}
