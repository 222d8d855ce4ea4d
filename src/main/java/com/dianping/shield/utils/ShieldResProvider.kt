/*
 * Holds two process-wide, mutable drawables, both null until a caller assigns them.
 */
package com.dianping.shield.utils

import android.graphics.drawable.Drawable

object ShieldResProvider {
    var placeholderDrawable: Drawable? = null
    var errorDrawable: Drawable? = null
}
