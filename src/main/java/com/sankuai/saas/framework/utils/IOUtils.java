/*
 * Stream helpers. readAssetFile opens an asset through BundleContext's context and hands it to
 * readStream, which decodes the whole stream into a String. closeQuietly is the shared close step.
 */
package com.sankuai.saas.framework.utils;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public final class IOUtils {

  private static final String TAG = "IOUtils";

  private IOUtils() {
    throw new IllegalStateException("shouldn't init instance");
  }

  /**
   * Null or empty input does nothing; null entries are skipped, and each close failure is
   * swallowed so the remaining closeables still close.
   */
  public static void closeQuietly(Closeable... closeable) {
    if (null == closeable || 0 >= closeable.length) {
      return;
    }

    for (final Closeable temp : closeable) {
      if (null == temp) {
        continue;
      }
      try {
        temp.close();
      } catch (Exception ignore) {
        // ignore
      }
    }
  }

  /**
   * Returns null when the asset cannot be opened (the failure is logged) or cannot be read;
   * content is decoded as UTF-8.
   */
  public static String readAssetFile(@NonNull String fileName) {
    Preconditions.requireNonEmptyWithMessage(
        fileName, "the assert file name must not be empty");
    AssetManager am = BundleContext.getContext().getAssets();
    InputStream is = null;
    try {
      is = am.open(fileName);
    } catch (Exception e) {
      BundleLog.logException(TAG,
          "open asset file input stream fail, file name is " + fileName,
          e);
    }

    if (null != is) {
      return readStream(is, "utf-8");
    }
    return null;
  }

  @Nullable
  public static String readStream(@NonNull InputStream is, @NonNull String charset) {
    Preconditions.requireNonNullWithMessage(
        is, "the input stream shouldn't be null");

    Preconditions.requireNonEmptyWithMessage(
        charset, "the input charset shouldn't be empty");

    InputStreamReader inputReader = null;
    BufferedReader bufReader = null;
    StringWriter stringWriter = null;
    BufferedWriter bufWriter = null;

    try {
      inputReader = new InputStreamReader(is, charset);
      bufReader = new BufferedReader(inputReader);
      stringWriter = new StringWriter();
      bufWriter = new BufferedWriter(stringWriter);

      String line;
      while ((line = bufReader.readLine()) != null) {
        bufWriter.write(line);
        bufWriter.newLine();
      }
      bufWriter.flush();
      return stringWriter.toString();
    } catch (Exception e) {
      BundleLog.logException(TAG, "there has a exception in read from stream", e);
    } finally {
      // Runs after the return value is computed, so closing does not change the result.
      IOUtils.closeQuietly(bufReader, inputReader, is, stringWriter, bufWriter);
    }
    return null;
  }
}
