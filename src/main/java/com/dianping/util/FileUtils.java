/*
 * Reads and writes whole files as bytes, UTF-8 text, Java-serialized objects, Parcelables, bitmaps
 * and drawables, and also parses extensions from path names, sizes and deletes directory trees,
 * copies files and computes MD5 digests. Most typed readers start from readBytes and most typed
 * file writers end in writeBytesToFile, so content is held fully in memory. Failures are printed
 * and turned into a null, false or partial result instead of an exception.
 */
package com.dianping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

public class FileUtils
{
  private static final char unixSeparator = '/';
  private static final char windowsSeparator = '\\';
  public static final char extensionSeparator = '.';
  /**
   * Upper-case lookup for toHexString; an index from 0 to 15 picks one hex character.
   */
  private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Sizes one array from the file length and fills it with a single read; returns null when the
   * file cannot be opened or read, for example when it is missing.
   */
  public static byte[] readBytes(File paramFile)
  {
    RandomAccessFile localRandomAccessFile = null;
    byte[] localObject = null;
    try {
      localRandomAccessFile = new RandomAccessFile(paramFile, "r");
      localObject = new byte[(int)localRandomAccessFile.length()];
      localRandomAccessFile.read(localObject);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      // Callers see null instead of a half-filled array after any failure.
      localObject = null;
    }
    finally
    {
      // Runs on success and on failure, so the handle is always released; a close failure is only
      // printed and leaves the result as it was.
      try
      {
        if (localRandomAccessFile != null)
          localRandomAccessFile.close();
      }
      catch (IOException localIOException2) {
        localIOException2.printStackTrace(); } 
    }
	return localObject;
  }

  /**
   * Creates the file or truncates it, then writes the whole array; the result is true only if both
   * write and flush complete.
   */
  public static boolean writeBytesToFile(File paramFile, byte[] paramArrayOfByte) {
    boolean bool = false;
    FileOutputStream localFileOutputStream = null;
    try {
      localFileOutputStream = new FileOutputStream(paramFile);
      localFileOutputStream.write(paramArrayOfByte);
      localFileOutputStream.flush();
      // Set only after flush, so a failed write or flush leaves the result false.
      bool = true;
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      try {
        if (localFileOutputStream != null)
          localFileOutputStream.close();
      }
      catch (IOException localIOException2) {
        localIOException2.printStackTrace();
      }
    }
    return bool;
  }

  public static <T> List<T> readParcelableList(File paramFile, Parcelable.Creator<T> paramCreator) {
    byte[] arrayOfByte = readBytes(paramFile);
    // An unreadable file short-circuits to null before unmarshalling is attempted.
    if (arrayOfByte == null)
      return null;
    return ParcelableUtils.unmarshallList(arrayOfByte, paramCreator);
  }

  public static boolean writeParcelableArray(File paramFile, Parcelable[] paramArrayOfParcelable)
  {
    // Marshals the array in memory, then hands the bytes to writeBytesToFile, whose result is
    // returned.
    return writeBytesToFile(paramFile, ParcelableUtils.marshallArray(paramArrayOfParcelable));
  }

  public static <T> T readParcelable(File paramFile, Parcelable.Creator<T> paramCreator)
  {
    // The readBytes result goes straight through, including null when the file could not be read.
    return ParcelableUtils.unmarshall(readBytes(paramFile), paramCreator);
  }

  public static boolean writeParcelable(File paramFile, Parcelable paramParcelable)
  {
    return writeBytesToFile(paramFile, ParcelableUtils.marshall(paramParcelable));
  }

  /**
   * Decodes the whole file as UTF-8, the same charset writeStringToFile encodes with, so text
   * round-trips between them; null if the file is unreadable.
   */
  public static String readString(File paramFile)
  {
    byte[] arrayOfByte = readBytes(paramFile);
    if (arrayOfByte != null) {
      return new String(arrayOfByte, Charset.forName("UTF-8"));
    }
    return null;
  }

  public static boolean writeStringToFile(File paramFile, String paramString)
  {
    boolean bool = false;
    try {
      bool = writeBytesToFile(paramFile, paramString.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      localUnsupportedEncodingException.printStackTrace();
    }
    return bool;
  }

  /**
   * Deserializes one object from the file's bytes with Java serialization; null if the file cannot
   * be read or the stream cannot be decoded, for example a corrupt stream or an unknown class.
   */
  public static Object readObject(File paramFile)
  {
    byte[] arrayOfByte = readBytes(paramFile);
    Object localObject1;
    if (arrayOfByte != null) {
      localObject1 = null;
      ByteArrayInputStream localByteArrayInputStream = null;
      ObjectInputStream localObjectInputStream = null;
      try {
        localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        localObjectInputStream = new ObjectInputStream(localByteArrayInputStream);
        Object localObject3 = localObjectInputStream.readObject();

        // Returning from inside try still runs finally, so both streams are closed before the
        // object reaches the caller.
        return localObject3;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      } finally {
        if (localByteArrayInputStream != null)
          try {
            localByteArrayInputStream.close();
          }
          catch (IOException localIOException2) {
            localIOException2.printStackTrace();
          }
        if (localObjectInputStream != null)
          try {
            localObjectInputStream.close();
          }
          catch (IOException localIOException3) {
            localIOException3.printStackTrace();
          }
      }
      // Reached only after an exception was caught above.
      localObject1 = null;
    }
    else {
      localObject1 = null;
    }
    return localObject1;
  }

  /**
   * Serializes into a memory buffer before any file is touched, so if serialization throws (for
   * example a non-serializable field) the file is never opened and false is returned.
   */
  public static boolean writeObject(File paramFile, Serializable paramSerializable) {
    boolean bool = false;
    ObjectOutputStream localObjectOutputStream = null;
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
      localObjectOutputStream.writeObject(paramSerializable);
      bool = writeBytesToFile(paramFile, localByteArrayOutputStream.toByteArray());
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localObjectOutputStream != null)
        try {
          localObjectOutputStream.close();
        } catch (IOException localIOException2) {
          localIOException2.printStackTrace();
        }
    }
    return bool;
  }

  public static Bitmap readBitmap(File paramFile)
  {
    // Decoding is left to ConvertUtils; a read failure passes null through to it.
    return ConvertUtils.bytesToBitmap(readBytes(paramFile));
  }

  public static boolean writeBitmap(File paramFile, Bitmap paramBitmap) {
    return writeBytesToFile(paramFile, ConvertUtils.bitmapToBytes(paramBitmap));
  }

  public static Drawable readDrawable(File paramFile) {
    return ConvertUtils.bytesToDrawable(readBytes(paramFile));
  }

  public static boolean writeDrawable(File paramFile, Drawable paramDrawable) {
    return writeBytesToFile(paramFile, ConvertUtils.drawableToBytes(paramDrawable));
  }

  @Deprecated
  public static boolean writeBytesToUri(Context paramContext, Uri paramUri, byte[] paramArrayOfByte) {
    return false;
  }

  public static boolean writeStringToUri(Context paramContext, Uri paramUri, String paramString)
  {
    boolean bool = false;
    try {
      bool = writeBytesToUri(paramContext, paramUri, paramString.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      localUnsupportedEncodingException.printStackTrace();
    }
    return bool;
  }

  public static boolean writeObjectToUri(Context paramContext, Uri paramUri, Serializable paramSerializable) {
    boolean bool = false;
    ObjectOutputStream localObjectOutputStream = null;
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
      localObjectOutputStream.writeObject(paramSerializable);
      bool = writeBytesToUri(paramContext, paramUri, localByteArrayOutputStream.toByteArray());
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localObjectOutputStream != null)
        try {
          localObjectOutputStream.close();
        } catch (IOException localIOException2) {
          localIOException2.printStackTrace();
        }
    }
    return bool;
  }

  public static boolean writeParcelableToUri(Context paramContext, Uri paramUri, Parcelable paramParcelable) {
    return writeBytesToUri(paramContext, paramUri, ParcelableUtils.marshall(paramParcelable));
  }

  public static boolean writeParcelableArrayToUri(Context paramContext, Uri paramUri, Parcelable[] paramArrayOfParcelable) {
    return writeBytesToUri(paramContext, paramUri, ParcelableUtils.marshallArray(paramArrayOfParcelable));
  }

  public static boolean writeBitmapToUri(Context paramContext, Uri paramUri, Bitmap paramBitmap) {
    return writeBytesToUri(paramContext, paramUri, ConvertUtils.bitmapToBytes(paramBitmap));
  }

  public static boolean writeDrawableToUri(Context paramContext, Uri paramUri, Drawable paramDrawable) {
    return writeBytesToUri(paramContext, paramUri, ConvertUtils.drawableToBytes(paramDrawable));
  }

  @Deprecated
  public static String getPathFromUri(Context paramContext, Uri paramUri)
  {
    return null;
  }

  /**
   * Adds up the lengths of all regular files below dir, recursing into subdirectories; directories
   * add nothing themselves. If dir cannot be listed, listFiles returns null, the loop throws, and
   * the catch returns the sum so far, which is 0 for that directory.
   */
  public static long getDirSize(File dir) throws Exception
  {
    long dirSize = 0;
    try
    {
      File[] files = dir.listFiles();
      for (int iFileLength = 0; iFileLength < files.length; iFileLength++)
      {
          if (files[iFileLength].isDirectory()) {
              // Each recursive call catches its own failures, so an unlistable subdirectory adds 0
              // and its siblings are still counted.
              dirSize += getDirSize(files[iFileLength]);
          } else {
              dirSize += files[iFileLength].length();
          }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return dirSize;
  }

  /**
   * Copies the file at paramString1 to paramString2 in 1 KB chunks, creating or truncating the
   * target; true only when the whole source was copied without an exception.
   */
  public static boolean copyFile(String paramString1, String paramString2) {
    boolean bool = false;
    InputStream localInputStream = null;
    OutputStream localOutputStream = null;
    try {
      localInputStream = new FileInputStream(paramString1);
      localOutputStream = new FileOutputStream(paramString2);
      byte[] arrayOfByte = new byte[1024];
      int i;
      // read returns -1 at end of stream, which ends the loop.
      while ((i = localInputStream.read(arrayOfByte)) > 0) {
        localOutputStream.write(arrayOfByte, 0, i);
      }
      bool = true;
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localInputStream != null)
        try {
          localInputStream.close();
        } catch (IOException localIOException1) {
          localIOException1.printStackTrace();
        }
      if (localOutputStream != null)
        try {
          localOutputStream.close();
        } catch (IOException localIOException2) {
          localIOException2.printStackTrace();
        }
    }
    return bool;
  }

  public static void printFileLines(String paramString) {
    File localFile = new File(paramString);
    BufferedReader localBufferedReader = null;
    try {
      localBufferedReader = new BufferedReader(new FileReader(localFile));
      int i = 1;
      String str;
      while ((str = localBufferedReader.readLine()) != null)
        System.out.println("line " + i++ + ": " + str);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    finally {
      if (localBufferedReader != null)
        try {
          localBufferedReader.close();
        } catch (IOException localIOException2) {
        }
    }
  }

  /**
   * Children go first because File.delete fails on a non-empty directory; failed deletes are not
   * reported. A null argument is ignored, and a plain file has no listing, so it is deleted
   * directly.
   */
  public static void deleteRecursively(File paramFile)
  {
    if (paramFile == null)
      return;
    File[] arrayOfFile = paramFile.listFiles();
    if (arrayOfFile != null) {
      for (File localFile : arrayOfFile) {
        if (localFile.isFile())
          localFile.delete();
        else if (localFile.isDirectory())
          deleteRecursively(localFile);
      }
    }
    paramFile.delete();
  }

  /**
   * Returns the text after the last dot of the final path segment: "a/b.txt" gives "txt", "a.b/c"
   * gives "" and "file." gives ""; null input gives null.
   */
  public static String getExtension(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    int i = indexOfExtensionSeparator(paramString);
    if (i == -1) {
      return "";
    }
    return paramString.substring(i + 1);
  }

  public static int indexOfExtensionSeparator(String paramString)
  {
    if (paramString == null) {
      return -1;
    }
    // For "x.y/z" the dot is at 1 and the separator at 3, so -1 is returned; with no dot and no
    // separator both are -1 and the result is -1 as well.
    int i = paramString.lastIndexOf('.');
    int j = indexOfLastSeparator(paramString);
    // a dot inside a directory name is not an extension
    return j <= i ? i : -1;
  }

  public static int indexOfLastSeparator(String paramString)
  {
    if (paramString == null) {
      return -1;
    }
    // Both separator styles are searched so mixed paths work; max picks whichever comes later and
    // gives -1 when neither appears.
    int i = paramString.lastIndexOf('/');
    int j = paramString.lastIndexOf('\\');
    return Math.max(i, j);
  }

  /**
   * Streams the file through MD5 in 1 KB chunks and returns 32 upper-case hex characters for the
   * 16-byte digest; any failure is printed and gives null.
   */
  public static String getFileMd5(String paramString)
  {
    byte[] arrayOfByte = new byte[1024];

    int i = 0;
    try {
      InputStream localInputStream = new FileInputStream(paramString);
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      while ((i = localInputStream.read(arrayOfByte)) > 0)
        localMessageDigest.update(arrayOfByte, 0, i);
      localInputStream.close();
      return toHexString(arrayOfByte = localMessageDigest.digest());
    } catch (Exception localException) {
      System.out.println(localException);
    }return null;
  }

  /**
   * Two characters per byte, high nibble first: byte 0xAB (-85) gives (b & 0xF0) >>> 4 = 10, which
   * is 'A', then b & 0xF = 11, which is 'B', so the result is "AB".
   */
  public static String toHexString(byte[] paramArrayOfByte)
  {
    StringBuilder localStringBuilder = new StringBuilder(paramArrayOfByte.length * 2);
    for (int i = 0; i < paramArrayOfByte.length; i++) {
      // The byte is sign-extended to int, and masking before the shift keeps the index within 0 to
      // 15 even for negative bytes.
      localStringBuilder.append(hexDigits[((paramArrayOfByte[i] & 0xF0) >>> 4)]);
      localStringBuilder.append(hexDigits[(paramArrayOfByte[i] & 0xF)]);
    }

    return localStringBuilder.toString();
  }

  /**
   * Writes the string as UTF-8, replacing any existing content; unlike writeStringToFile it
   * returns nothing, and PrintWriter does not throw on write errors, so only a failure to open the
   * file is printed.
   */
  public static void writeTextToFile(File paramFile, String paramString)
  {
    PrintWriter localPrintWriter = null;
    try {
      localPrintWriter = new PrintWriter(paramFile, "utf-8");
      localPrintWriter.print(paramString);
      localPrintWriter.flush();
    } catch (Exception localException1) {
      localException1.printStackTrace();
    }
    finally {
      if (localPrintWriter != null)
        try {
          localPrintWriter.close();
        } catch (Exception localException2) {
          localException2.printStackTrace();
        }
    }
  }
}
