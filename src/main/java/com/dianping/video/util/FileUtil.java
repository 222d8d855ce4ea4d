/*
 * Static helpers for file and stream I/O: copying streams or files in 1 KB chunks, reading whole
 * files or assets into bytes or strings, writing bytes or UTF-8 text, opening fresh output
 * streams, deleting and renaming paths, and checking external storage state. I/O failures are
 * caught and printed or logged, then reported as a false, null or empty-string result instead of
 * being thrown. Stream ownership differs: writeStreamToFile closes the stream it is given, while
 * the open* methods return streams the caller must close.
 */
package com.dianping.video.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class FileUtil {
  private static final String TAG = "FileUtil";

  /**
   * Copies until read returns -1, truncating any existing toFile, and always closes both streams,
   * including the caller's inputStream, so that stream cannot be reused afterwards. Returns true
   * only when the whole copy finished without an exception.
   */
  public static boolean writeStreamToFile(InputStream inputStream, String toFile) {
    boolean success = false;
    OutputStream fileOutputStream = null;
    byte[] buf = new byte[1024];

    try {
      fileOutputStream = new FileOutputStream(toFile);
      int numRead;

      while ((numRead = inputStream.read(buf)) > 0) {
        fileOutputStream.write(buf, 0, numRead);
      }

      success = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return success;
  }

  /**
   * Works like writeStreamToFile but opens both files itself, so a missing source or an unwritable
   * target yields false. If a read or write fails midway, the partly written target is left in
   * place.
   */
  public static boolean copyFile(String sFileName, String tFileName) {
    boolean success = false;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new FileInputStream(sFileName);
      outputStream = new FileOutputStream(tFileName);
      byte[] buf = new byte[1024];
      int numRead = 0;

      while ((numRead = inputStream.read(buf)) > 0) {
        outputStream.write(buf, 0, numRead);
      }
      success = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return success;
  }

  public static void deleteFile(String sFileName) {
    // Empty names are ignored, and the result of delete is discarded, so a failed delete is
    // silent.
    if (!CommonUtil.isNotEmpty(sFileName)) {
      return;
    }
    File file = new File(sFileName);
    if (file.exists()) {
      try {
        file.delete();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * get assets raw text string
   */
  public static String readAssetString(Context context, String assetFileName) {
    StringBuilder buffer = new StringBuilder();
    InputStream inputStream = null;
    try {
      // get assets file input stream
      inputStream = context.getAssets().open(assetFileName);
      int count = 0;
      byte[] bytes = new byte[1024];
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      while (-1 != (count = inputStream.read(bytes))) {
        byteStream.write(bytes, 0, count);
      }
      // The whole asset is buffered in memory and then decoded with the platform default charset,
      // because no charset is passed to the String constructor.
      buffer.append(new String(byteStream.toByteArray()));
    } catch (Exception e) {
      Log.e(TAG, "getAssetString failed " + assetFileName);
      // Any failure, including a missing asset, returns an empty string rather than null; the
      // finally block still closes the stream.
      return "";
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // replace \r\n to \n
    return buffer.toString().replaceAll("\\r\\n", "\n");
  }

  /**
   * 获取BufferedOutputStream
   * 
   * @param path 存放的路径
   * @return 文件的BufferedOutputStream
   */
  public static BufferedOutputStream openBufferedOutputStream(String path) {
    BufferedOutputStream fos = null;
    try {
      File targetFile = new File(path);
      // An existing file is deleted and recreated empty so writing starts from scratch. On failure
      // the result is null, which callers must check before writing.
      if (targetFile.exists()) {
        targetFile.delete();
      }
      targetFile.createNewFile();
      fos = new BufferedOutputStream(new FileOutputStream(targetFile));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fos;
  }

  /**
   * read file content to byte[]
   */
  public static byte[] readFileBytes(File file) {
    RandomAccessFile rf = null;
    byte[] data = null;
    try {
      rf = new RandomAccessFile(file, "r");// r 指为只读
      // The buffer is sized from the file length cast to int, so a 2048-byte file gives a
      // 2048-byte array.
      data = new byte[(int) rf.length()];// 根据文件的长度，创建相应的一个字节数组
      rf.read(data);// 读到data中
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    } finally {
      if (rf != null) {
        try {
          rf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return data;
  }

  /**
   * 获取FileInputStream
   * 
   * @param path 文件的路径
   * @return 文件的FileInputStream
   */
  public static FileInputStream openFileInputStream(String path) {
    FileInputStream fileInputStream = null;
    try {
      File sourceFile = new File(path);
      // Returns null when the file is missing or unreadable.
      fileInputStream = new FileInputStream(sourceFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fileInputStream;
  }

  /**
   * 获取FileOutputStream
   * 
   * @param path 存放的路径
   * @return 文件的FileOutputStream
   */
  public static FileOutputStream openFileOutputStream(String path) {
    FileOutputStream fileOutputStream = null;
    try {
      File targetFile = new File(path);
      if (targetFile.exists()) {
        targetFile.delete();
      }
      targetFile.createNewFile();
      fileOutputStream = new FileOutputStream(targetFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fileOutputStream;
  }

  public static String readFileToString(File file) {
    // Returns null, not an empty string, when the file cannot be read; bytes are decoded as UTF-8.
    byte[] bytes = readFileBytes(file);
    if (bytes != null) {
      return new String(bytes, Charset.forName("UTF-8"));
    }
    return null;
  }

  public static boolean writeStringToFile(File file, String content) {
    try {
      // A null content throws NullPointerException out of this method, since only the encoding
      // exception is caught.
      return writeBytesToFile(file, content.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean writeBytesToFile(File file, byte[] datas) {
    boolean result = false;
    FileOutputStream fos = null;
    try {
      // Opening without append truncates the file, so it ends up holding exactly datas. A null
      // array makes write throw, and the method returns false.
      fos = new FileOutputStream(file);
      fos.write(datas);
      fos.flush();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public static void renameFile(String src, String dst) {
    if (!CommonUtil.isNotEmpty(src) || !CommonUtil.isNotEmpty(dst)) {
      return;
    }

    {
      // The destination is removed before the source is checked, so dst is deleted even when src
      // does not exist.
      File file = new File(dst);
      if (file.exists()) {
        file.delete();
      }
    }

    File srcFile = new File(src);
    if (srcFile.exists()) {
      try {
        File dstFile = new File(dst);
        // The boolean from renameTo is not checked, so callers get no signal whether the move
        // happened.
        srcFile.renameTo(dstFile);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean isExternalStorageMounted() {
    final String state = Environment.getExternalStorageState();
    // Only the fully mounted state counts; a read-only mount returns false.
    if (state.equals(Environment.MEDIA_MOUNTED)) {
      return true;
    } else {
      return false;
    }
  }
}
