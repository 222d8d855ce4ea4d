/*
 * Reads and writes whole files as byte arrays, and stores Parcelable objects on disk by
 * marshalling them into a Parcel's raw bytes. readParcelable goes file, bytes, Parcel, creator;
 * writeParcelable goes object, Parcel, bytes, file. Failures print a stack trace and come back as
 * null or false rather than as exceptions.
 */
package com.dianping.imagemanager.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static byte[] readFileBytes(File f) {
        byte[] buffer = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(f, "r");
            // The whole file is read into one array sized from its length. Any error, including a
            // missing file, yields null.
            buffer = new byte[(int) file.length()];
            file.read(buffer);
        } catch (Throwable e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    public static <T> T readParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] buffer = readFileBytes(file);
        Parcel parcel = bytesToParcel(buffer);
        if (parcel == null) {
            return null;
        }
        T instance = creator.createFromParcel(parcel);
        parcel.recycle();
        return instance;
    }

    public static boolean writeParcelable(File file, Parcelable source) {
        if (file != null && source != null) {
            Parcel parcel = Parcel.obtain();
            source.writeToParcel(parcel, 0);
            byte[] buffer = parcel.marshall();
            // marshall has already copied the bytes out, so recycling the parcel here does not
            // affect the write.
            parcel.recycle();
            return writeBytes(file, buffer);
        }
        return false;
    }

    public static boolean writeBytes(File file, byte[] buffer) {
        FileOutputStream fileOutputStream = null;
        try {
            // The inner finally closes the stream before the outer catch runs. A null file or a
            // null buffer throws inside and makes the method return false.
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
                return true;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Parcel bytesToParcel(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is reset to 0 so that reading
        // starts from the beginning. The caller must recycle the returned parcel.
        parcel.setDataPosition(0);
        return parcel;
    }
}
