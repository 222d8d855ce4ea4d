package com.dianping.eunomia;

import com.dianping.model.KV;

/**
 * The page layouts: per config key, the template JSON of its groups; isPresent when a response gave them.
 */
public class ModulesConfig {

    public KV[] configs;
    public boolean isPresent;
}
