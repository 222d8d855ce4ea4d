// Stand-in for the camera SDK's preview renderer: CameraPreviewer (no camera host here, so it draws nothing).
package com.sankuai.saas.foundation.camera.previewer.surface;

import android.content.Context;

/** The previewer used from API 23 on; here the same plain view as SurfacePreviewer. */
public class CameraPreviewer extends SurfacePreviewer {

    public CameraPreviewer(Context context) {
        super(context);
    }
}
