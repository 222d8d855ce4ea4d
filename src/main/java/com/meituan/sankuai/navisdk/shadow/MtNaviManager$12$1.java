package com.meituan.sankuai.navisdk.shadow;

class MtNaviManager$12$1 implements Runnable {
    final MtNaviManager$12 outer;

    @Override
    public void run() {
        // Route data is applied before callback.onSuccess, so the next step runs with it set.
        if (this.outer.setRouteData) {
            this.outer.manager.setImplRouteData(this.outer.manager.mRouteData);
        }
        this.outer.callback.onSuccess();
    }

    MtNaviManager$12$1(MtNaviManager$12 outer) {
        this.outer = outer;
    }
}
