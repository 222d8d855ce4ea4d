/*
 * Static bridge to the Sniffer class. init registers a SnifferConfig whose getters ask the
 * ISnifferCallback again on every call and turn a null into an empty string. The two report
 * methods unpack a SnifferServiceModel into positional arguments. report passes the module name,
 * model module, type, log, weight and map to Sniffer.j, and reportDetailed also passes describe,
 * ahead of log, to Sniffer.r.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.common.sniffer.SnifferConfig;

public class SnifferService {
  public static void report(@NonNull String module, @NonNull SnifferServiceModel model) {
    // A null model is dropped without reporting, whatever the annotation says.
    if (model == null) {
      return;
    }

    Sniffer.j(module, model.module, model.type, model.log, model.weight, model.map);
  }


  public static void init(@NonNull final Context context, @NonNull final ISnifferCallback callback) {
    Sniffer.init(context, new SnifferConfig() {
      @Override
      public String getApkHash() {
        // The callback getter runs twice here: once for the null check and once for the returned
        // value.
        return callback.getApkHash() ==null ? "":callback.getApkHash();
      }

      @Override
      public String getCityId() {
        return callback.getCityId() ==null ? "":callback.getCityId();

      }

      @NonNull
      @Override
      public String getUserId() {
        return callback.getUserId() == null? "":callback.getUserId();
      }
    });
  }

  public static void reportDetailed(@NonNull String module, @NonNull SnifferServiceModel model) {
    if (model == null) {
      return;
    }
    Sniffer.r(module, model.module, model.type, model.describe, model.log, model.weight,model.map);
  }
}
