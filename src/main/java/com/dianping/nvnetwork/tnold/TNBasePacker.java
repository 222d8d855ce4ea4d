/*
 * Base for packers that turn a TNRequest into a BinarySPackage for connection type C, keeping the
 * tunnel for subclasses.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvtunnelkit.codec.Packer;

public abstract class TNBasePacker<C extends TNBaseConnection> implements Packer<C, TNRequest, BinarySPackage> {

    protected final TNBaseTunnel<C> tunnel;

    public TNBasePacker(TNBaseTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

}
