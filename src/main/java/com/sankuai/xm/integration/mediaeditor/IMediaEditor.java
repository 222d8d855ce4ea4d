// The IM SDK integration point where the host app plugs in its image/video editor.
package com.sankuai.xm.integration.mediaeditor;

public interface IMediaEditor {
}
