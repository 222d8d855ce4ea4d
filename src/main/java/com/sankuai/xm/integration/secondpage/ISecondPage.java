// The IM SDK integration point where the host app plugs in its secondary pages.
package com.sankuai.xm.integration.secondpage;

public interface ISecondPage {
}
