// Stand-in for the Kwai analytics SDK Kanas's start config: only the OAID supplier the kit sets.
package com.kwai.kanas.interfaces;

public class KanasConfig {
    private final com.kwai.middleware.azeroth.c.a_2 oaid;

    protected KanasConfig(com.kwai.middleware.azeroth.c.a_2 oaid) {
        this.oaid = oaid;
    }

    public com.kwai.middleware.azeroth.c.a_2 oaid() {
        return oaid;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private com.kwai.middleware.azeroth.c.a_2 oaid;

        public Builder oaid(com.kwai.middleware.azeroth.c.a_2 supplier) {
            oaid = supplier;
            return this;
        }

        public KanasConfig build() {
            return new KanasConfig(oaid);
        }
    }
}
