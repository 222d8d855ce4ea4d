/*
 * Turns a BabelModel into a kitefly Log through its builder and sends it with Babel.report; a null
 * model sends nothing.
 */
package com.sankuai.meituan.mapfoundation.babel;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

/**
 * 包装Babel接口上报。
 */
public class BabelService {

  public static void report(BabelModel model) {
    if (model == null) {
      return;
    }

    // log, tag and option are always passed on, even when null, while the remaining fields are
    // added only when present.
    com.meituan.android.common.kitefly.Log.Builder builder = new Log.Builder(model.log).tag(model.tag).optional(model.option);
    if (model.isLv4Local != null) {
      builder.lv4LocalStatus(model.isLv4Local);
    }
    if (model.isNewLog != null) {
      builder.newLogStatus(model.isNewLog);
    }
    if (model.ts != null) {
      builder.ts(model.ts);
    }
    if (model.value != null) {
      builder.value(model.value);
    }
    // TextUtils.isEmpty is true for both null and "", so an empty string counts as unset for these
    // four text fields.
    if (!TextUtils.isEmpty(model.reportChannel)) {
      builder.reportChannel(model.reportChannel);
    }
    if (!TextUtils.isEmpty(model.token)) {
      builder.token(model.token);
    }
    if (!TextUtils.isEmpty(model.details)) {
      builder.details(model.details);
    }
    if (!TextUtils.isEmpty(model.raw)) {
      builder.raw(model.raw);
    }
    Babel.report(builder.build());
  }


}
