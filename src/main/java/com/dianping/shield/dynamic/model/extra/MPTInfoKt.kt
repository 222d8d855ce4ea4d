/*
 * Copies an MPTInfo into a Bundle; category and cid are non-null so they are always written, even
 * when empty, while labs is written only when non-null.
 */
package com.dianping.shield.dynamic.model.extra

import android.os.Bundle

fun MPTInfo.fillBundle(bundle: Bundle) {
  this.category?.run {
    bundle.putString("category", this)
  }
  this.cid?.run {
    bundle.putString("cid", this)
  }
  this.labs?.run {
    bundle.putSerializable("labs", this)
  }
}
