// The IM SDK integration point where the host app plugs in its image/video editor.
package com.sankuai.xm.integration.mediaeditor;

import android.app.Activity;
import android.content.Intent;

public interface IMediaEditor {
    /** The host's page that edits the picked image. */
    Intent getEditIntent(Activity activity);

    /** The host's page that previews the picked media. */
    Intent getPreviewIntent(Activity activity);
}
