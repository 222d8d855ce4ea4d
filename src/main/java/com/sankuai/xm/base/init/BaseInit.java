package com.sankuai.xm.base.init;

import com.sankuai.xm.base.EnvContext;

import java.util.Collections;
import java.util.List;

/**
 * A part of the SDK that is set up once per process, on the shared EnvContext: its parent and the
 * parts it depends on are set up before it.
 */
public abstract class BaseInit {
    private final int level;
    private final BaseInit parent;
    private volatile boolean initialized;

    protected BaseInit() {
        this(0, null);
    }

    protected BaseInit(int level, BaseInit parent) {
        this.level = level;
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets this part up once; later calls do nothing. It is marked set up before its parent and
     * dependencies run, so parts that depend on each other are each set up once.
     */
    public void init(EnvContext envContext) {
        synchronized (this) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        if (parent != null) {
            parent.init(envContext);
        }
        List<BaseInit> dependencies = getDependencies();
        if (dependencies != null) {
            for (BaseInit dependency : dependencies) {
                if (dependency != null) {
                    dependency.init(envContext);
                }
            }
        }
        onInit(envContext);
    }

    /**
     * The parts set up before this one, after its parent.
     */
    protected List<BaseInit> getDependencies() {
        return Collections.emptyList();
    }

    protected void onInit(EnvContext envContext) {
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
