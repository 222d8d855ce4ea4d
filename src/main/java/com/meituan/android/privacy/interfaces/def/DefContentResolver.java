/*
 * Wraps the platform ContentResolver behind the MtContentResolver interface and forwards each call
 * unchanged to the resolver taken from the Context at construction. That resolver is the only
 * state. When the Context was null it stays null, and every method then does nothing, returning
 * null for object results and 0 for the update and delete counts instead of throwing. Exceptions
 * from the platform resolver, such as FileNotFoundException from the open methods, pass straight
 * through to the caller.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtContentResolver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefContentResolver implements MtContentResolver {
    /**
     * Null only when the constructor got a null Context. Every method checks it before delegating,
     * so a null here turns each call into a no-op with an empty result.
     */
    private ContentResolver contentResolver;

    /**
     * Returning early on a null Context means construction never throws. The resulting object then
     * answers every call with its empty default.
     */
    public DefContentResolver(Context context, String bid) {
        if (context == null)
            return;
        contentResolver = context.getContentResolver();
    }

    @Override
    public void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer) {
        if (contentResolver != null) {
            contentResolver.notifyChange(uri, observer);
        }
    }

    @Override
    public void registerContentObserver(@NonNull Uri uri, boolean notifyDescendants, @NonNull ContentObserver observer) {
        if (contentResolver != null) {
            contentResolver.registerContentObserver(uri, notifyDescendants, observer);
        }
    }

    @Override
    public void takePersistableUriPermission(@NonNull Uri uri, int modeFlags) {
        if (contentResolver != null) {
            contentResolver.takePersistableUriPermission(uri, modeFlags);
        }
    }

    /**
     * Maps to the three-argument notifyChange overload, whose boolean asks the platform to also
     * request a network sync for this change.
     */
    @Override
    public void notifyChangeSync(@NonNull Uri uri, @Nullable ContentObserver observer, boolean syncToNetwork) {
        if (contentResolver != null) {
            contentResolver.notifyChange(uri, observer, syncToNetwork);
        }
    }

    /**
     * Uses the int-flags overload of notifyChange, which exists only from API 24. Callers on older
     * devices must not reach this method.
     */
    @Override
    @RequiresApi(api = 24)
    public void notifyChangeWithFlags(@NonNull Uri uri, @Nullable ContentObserver observer, int flags) {
        if (contentResolver != null) {
            contentResolver.notifyChange(uri, observer, flags);
        }
    }

    @Override
    public void unregisterContentObserver(@NonNull ContentObserver observer) {
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(observer);
        }
    }

    /**
     * Returns null both when there is no resolver and when the provider reports no matching stream
     * types, so callers cannot tell the two cases apart.
     */
    @Override
    @Nullable
    public String[] getStreamTypes(@NonNull Uri url, @NonNull String mimeTypeFilter) {
        if (contentResolver == null) return null;
        return contentResolver.getStreamTypes(url, mimeTypeFilter);
    }

    /**
     * This authority-based call overload needs API 29. The Uri-based overload further down carries
     * no API annotation here.
     */
    @Override
    @Nullable
    @RequiresApi(api = 29)
    public Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (contentResolver == null) return null;
        return contentResolver.call(authority, method, arg, extras);
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (contentResolver == null) return null;
        return contentResolver.openFileDescriptor(uri, mode);
    }

    /**
     * The queryArgs Bundle replaces the selection, selection-args and sort strings of the older
     * query form. This ContentResolver.query overload exists from API 26.
     */
    @Override
    @Nullable
    @RequiresApi(api = 26)
    public Cursor queryWithArgs(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        if (contentResolver == null) return null;
        return contentResolver.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    @Nullable
    public ContentProviderClient acquireContentProviderClient(@NonNull Uri uri) {
        if (contentResolver == null) return null;
        return contentResolver.acquireContentProviderClient(uri);
    }

    /**
     * Returns 0 when there is no resolver, which is the same value as a real update that matched
     * no rows.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where, @Nullable String[] selectionArgs) {
        if (contentResolver == null) return 0;
        return contentResolver.update(uri, values, where, selectionArgs);
    }

    /**
     * Same as openFileDescriptor, but passes the CancellationSignal so the caller can abort a slow
     * open.
     */
    @Override
    @Nullable
    public ParcelFileDescriptor openFileDescriptorWithSignal(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        if (contentResolver == null) return null;
        return contentResolver.openFileDescriptor(uri, mode, cancellationSignal);
    }

    /**
     * Null covers both a missing resolver and a null returned by the platform query. Callers must
     * null-check the Cursor and close it when it is not null.
     */
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (contentResolver == null) return null;
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Looks the provider up by authority name instead of by Uri, and returns null when there is no
     * resolver.
     */
    @Override
    @Nullable
    public ContentProviderClient acquireUnstableContentProviderClient(@NonNull String name) {
        if (contentResolver == null) return null;
        return contentResolver.acquireUnstableContentProviderClient(name);
    }

    @Override
    @Nullable
    public OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException {
        // A null stream can mean either that there is no resolver or that the platform returned
        // none. A provider failure still surfaces as FileNotFoundException.
        if (contentResolver == null) return null;
        return contentResolver.openOutputStream(uri);
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null is returned without any insert being attempted when there is no resolver.
        if (contentResolver == null) return null;
        return contentResolver.insert(uri, values);
    }

    @Override
    @Nullable
    public OutputStream openOutputStreamWithMode(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Passes the caller's mode string, for example "w" or "wa", straight to openOutputStream.
        if (contentResolver == null) return null;
        return contentResolver.openOutputStream(uri, mode);
    }

    /**
     * Despite its name, this method opens a typed descriptor. It calls
     * openTypedAssetFileDescriptor with the MIME type filter, options and cancellation signal, not
     * openAssetFileDescriptor with a mode.
     */
    @Override
    @Nullable
    public AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        if (contentResolver == null) return null;
        return contentResolver.openTypedAssetFileDescriptor(uri, mimeType, opts, cancellationSignal);
    }

    @Override
    @Nullable
    public AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts) throws FileNotFoundException {
        // This variant has no cancellation signal and otherwise matches openAssetFileDescriptor
        // above.
        if (contentResolver == null) return null;
        return contentResolver.openTypedAssetFileDescriptor(uri, mimeType, opts);
    }

    @Override
    @Nullable
    public Bundle call(@NonNull Uri uri, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (contentResolver == null) return null;
        return contentResolver.call(uri, method, arg, extras);
    }

    /**
     * Returns 0 without a resolver, which looks the same as a delete that removed no rows.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] selectionArgs) {
        if (contentResolver == null) return 0;
        return contentResolver.delete(uri, where, selectionArgs);
    }

    @Override
    @Nullable
    public InputStream openInputStream(@NonNull Uri uri) throws FileNotFoundException {
        if (contentResolver == null) return null;
        return contentResolver.openInputStream(uri);
    }

    /**
     * Takes a mode string and maps to openAssetFileDescriptor. This is the reverse of the naming
     * used by openAssetFileDescriptor above, which maps to the typed variant.
     */
    @Override
    @Nullable
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (contentResolver == null) return null;
        return contentResolver.openAssetFileDescriptor(uri, mode);
    }

    /**
     * This is the selection-string query with a CancellationSignal added. It returns null under
     * the same conditions as query.
     */
    @Override
    @Nullable
    public Cursor queryWithCancellation(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        if (contentResolver == null) return null;
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Null means either that there is no resolver or that the provider reported no MIME type
        // for the Uri.
        if (contentResolver == null) return null;
        return contentResolver.getType(uri);
    }

    @Override
    @Nullable
    public AssetFileDescriptor openAssetFileWithSignal(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        // Cancellable form of openAssetFile, using the same mode-based descriptor open.
        if (contentResolver == null) return null;
        return contentResolver.openAssetFileDescriptor(uri, mode, cancellationSignal);
    }
}
