/*
 * Decode source for a content URI string. Each operation opens its own descriptor or stream
 * through the resolver created in the constructor and closes it in a finally block, so nothing
 * stays open between calls. Bounds and bitmaps are decoded from a read-only file descriptor, while
 * type and orientation are read from an input stream, and readBytes copies the whole stream into
 * memory. Failures are printed and turned into neutral results: UNKNOWN type, 0 degrees, or a null
 * bitmap or byte array. The bounds, bitmap and bytes paths also record ERROR_DECODE_FAILED.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileDescriptorDecodeTask extends DecodeTask{
    /**
     * Holds the raw string given to the constructor. isValid checks it, and the caching subclass
     * uses it as its cache key.
     */
    public  String path;
    public Uri uri;
    public MtContentResolver contentResolver;

    public FileDescriptorDecodeTask(String uri) {
        this(uri, "");
    }

    public FileDescriptorDecodeTask(String uri, String tag) {
        this.path = uri;
        this.uri = uri != null ? Uri.parse(uri) : null;
        this.sourceType = DecodeTask.TYPE_FILE_DESCRIPTOR;
        // The tag is used only for creating the resolver, which gets the shared environment
        // context.
        contentResolver = Privacy.createContentResolver(IMBaseEnvironment.getInstance().context, tag);
    }

    @Override
    public BitmapFactory.Options readBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor parcelFD = null;
        try {
            // If an exception is thrown, the options keep no bounds and errorCode becomes
            // ERROR_DECODE_FAILED. A null descriptor leaves the options untouched and records no
            // error.
            parcelFD = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFD != null) {
                FileDescriptor fd = parcelFD.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode = ERROR_DECODE_FAILED;
        } finally {
            if (parcelFD != null) {
                try {
                    parcelFD.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return options;
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        InputStream is = null;
        // UNKNOWN is returned when the stream cannot be opened or read.
        ImageTypeHelper.ImageType type = ImageTypeHelper.ImageType.UNKNOWN;
        try {
            is = getContentResolver().openInputStream(uri);
            type = ImageTypeHelper.getTypeFromStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return type;
    }

    @Override
    protected int getExifOrientation() {
        int orientation = 0;
        // From Android N onward, EXIF is read from a stream; on older versions the file descriptor
        // is passed instead. In both branches, a failure leaves the orientation at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    orientation = DecodeTask.readOrientation(inputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        } else {
            ParcelFileDescriptor parcelFD = null;
            try {
                parcelFD = getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFD != null) {
                    orientation = DecodeTask.readOrientation(parcelFD.getFileDescriptor());
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } finally {
                if (parcelFD != null) {
                    try {
                        parcelFD.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }
        return orientation;
    }

    @Override
    public byte[] readBytes(boolean fullBytes) {
        // fullBytes does not limit the read, and the entire stream is copied.
        byte[] dataBytes = null;
        InputStream inputStream = null;
        ByteArrayOutputStream boas = null;
        try {
            boas = new ByteArrayOutputStream();

            inputStream = getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[100];
            int readLen = 0;
            // Each read copies at most 100 bytes, and the loop ends when read returns -1 at end of
            // stream. For example, a 250-byte stream might arrive as 100, 100 and 50 bytes before
            // -1 is returned.
            while ((readLen = inputStream.read(buffer, 0, 100)) > 0) {
                boas.write(buffer, 0, readLen);
            }
            dataBytes = boas.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode = ERROR_DECODE_FAILED;
        } finally {
            if (boas != null) {
                try {
                    boas.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return dataBytes;
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(path)) {
            errorCode = ERROR_EMPTY_SOURCE;
            return false;
        }
        // Uri.parse runs only for a non-null string, so uri is null only when the constructor got
        // null, and the empty check above already catches that case.
        if (uri == null) {
            errorCode = ERROR_FILE_NOT_FOUND;
            return false;
        }
        if (getContentResolver() == null) {
            errorCode = ERROR_DECODE_FAILED;
            return false;
        }
        return true;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options outOpts) {
        Bitmap bmp = null;
        ParcelFileDescriptor parcelFD = null;
        try {
            // Returns null when the descriptor cannot be opened or decoding fails. Only a thrown
            // exception sets errorCode, so a null descriptor or data BitmapFactory cannot decode
            // returns null without recording an error.
            parcelFD = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFD != null) {
                FileDescriptor fd = parcelFD.getFileDescriptor();
                bmp = BitmapFactory.decodeFileDescriptor(fd, null, outOpts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode = ERROR_DECODE_FAILED;
        } finally {
            if (parcelFD != null) {
                try {
                    parcelFD.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Every operation gets its resolver through this method, so overriding it changes the resolver
     * for all reads.
     */
    protected MtContentResolver getContentResolver() {
        return contentResolver;
    }
}
