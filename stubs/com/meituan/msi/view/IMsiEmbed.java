// Stand-in for the API bridge's embedding host of native views (same-layer rendering): none here.
package com.meituan.msi.view;

public interface IMsiEmbed {
}
