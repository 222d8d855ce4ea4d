// The IM SDK integration point where the host app plugs in its map.
package com.sankuai.xm.integration.map;

public interface IMap {
}
