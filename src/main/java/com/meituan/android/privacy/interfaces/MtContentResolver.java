/*
 * Mirrors ContentResolver for queries, inserts, updates, deletes, stream and descriptor opening,
 * provider calls, change notification and observer registration. The interface annotation lists
 * storage, contacts and calendar read and write labels under partOf. The query, insert, delete and
 * update methods suppress the MissingPermission lint check. Most results are @Nullable, so callers
 * must handle null returns. The open methods declare FileNotFoundException.
 */
package com.meituan.android.privacy.interfaces;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

@RequiresPermission(partOf = {
        "Storage.write",
        "Storage.read",
        "Contacts.write",
        "Contacts.read",
        "Calendar.write",
        "Calendar.read",
})
public interface MtContentResolver {

    // In the selection-string form, each ? placeholder in selection is filled by selectionArgs in
    // order.
    @SuppressLint("MissingPermission")
    @Nullable
    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                 @Nullable String sortOrder);

    // Bundle form of query: selection, arguments and sort order travel inside queryArgs, and the
    // CancellationSignal can abort a running query.
    @SuppressLint("MissingPermission")
    @Nullable
    Cursor queryWithArgs(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal);

    @SuppressLint("MissingPermission")
    @Nullable
    Cursor queryWithCancellation(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                                 @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal signal);

    // A client acquired here holds a provider reference that the caller must close when done.
    @Nullable
    ContentProviderClient acquireContentProviderClient(@NonNull Uri uri);

    @Nullable
    ContentProviderClient acquireUnstableContentProviderClient(@NonNull String uri);

    @SuppressLint("MissingPermission")
    @Nullable
    Uri insert(@NonNull Uri uri, @Nullable ContentValues values);

    // delete and update return the number of rows affected, so 0 means no row matched.
    @SuppressLint("MissingPermission")
    int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs);

    @SuppressLint("MissingPermission")
    int update(@NonNull Uri uri, @Nullable ContentValues values,
               @Nullable String selection, @Nullable String[] selectionArgs);

    @Nullable
    InputStream openInputStream(@NonNull Uri uri) throws FileNotFoundException;

    @Nullable
    OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException;

    // Adds an explicit mode string, such as "w" or "rw", to openOutputStream.
    @Nullable
    OutputStream openOutputStreamWithMode(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    // Takes a mimeType and opts Bundle like openTypedAssetFileDescriptor, plus a
    // CancellationSignal.
    @Nullable
    AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri,
                                                @NonNull String mimeType,
                                                @Nullable Bundle opts,
                                                @Nullable CancellationSignal signal)
            throws FileNotFoundException;


    @Nullable
    AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri,
                                                     @NonNull String mimeType,
                                                     @Nullable Bundle opts)
            throws FileNotFoundException;


    // The caller owns the returned descriptor and must close it to release the underlying file.
    @Nullable
    ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException;


    @Nullable
    ParcelFileDescriptor openFileDescriptorWithSignal(@NonNull Uri uri, @NonNull String mode,
                                                      @Nullable CancellationSignal signal)
            throws FileNotFoundException;

    @Nullable
    AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException;

    @Nullable
    AssetFileDescriptor openAssetFileWithSignal(@NonNull Uri uri, @NonNull String mode,
                                                @Nullable CancellationSignal signal)
            throws FileNotFoundException;

    // notifyChange, notifyChangeSync and notifyChangeWithFlags differ only in their last argument:
    // none, a syncToNetwork boolean, or an int of flags.
    void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer);

    void unregisterContentObserver(@NonNull ContentObserver observer);

    @Nullable
    String getType(@NonNull Uri uri);

    @Nullable
    String[] getStreamTypes(@NonNull Uri url, @NonNull String mimeTypeFilter);

    void notifyChangeSync(@NonNull Uri uri, @Nullable ContentObserver observer, boolean syncToNetwork);


    // modeFlags selects read and/or write access to persist for the Uri.
    void takePersistableUriPermission(@NonNull Uri uri,
                                      int modeFlags);


    // The two call overloads address the provider either by Uri or by authority String; both
    // return an optional result Bundle.
    @Nullable
    Bundle call(@NonNull Uri uri, @NonNull String method,
                @Nullable String arg, @Nullable Bundle extras);

    @Nullable
    Bundle call(@NonNull String authority, @NonNull String method,
                @Nullable String arg, @Nullable Bundle extras);


    // When notifyForDescendents is true, changes to Uris below this one also reach the observer.
    // Use unregisterContentObserver to stop delivery.
    void registerContentObserver(@NonNull Uri uri, boolean notifyForDescendents,
                                 @NonNull ContentObserver observer);

    void notifyChangeWithFlags(@NonNull Uri uri, @Nullable ContentObserver observer, int flags);
}
