/*
 * Shared base for the CIP-backed stores. The constructor opens a named CIPStorageCenter in
 * multi-process or single-process mode, chosen by the SDK setting, and then runs upgradeIfNeeded.
 * That call lets a subclass pull old SharedPreferences data in through migrateFromSp. Subclasses
 * read and write only through the protected storage field, and clear wipes it by the default
 * config.
 */
package com.meituan.epassport.base.datastore.cip;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.BaseDataStore;
import com.meituan.epassport.base.datastore.IDataStore;
import com.meituan.epassport.base.utils.EpassportPrint;

import java.io.File;

public class BaseCipStore extends BaseDataStore implements IDataStore {
    /**
     * Assigned before upgradeIfNeeded is called, so it is already usable inside any upgrade step.
     */
    protected final CIPStorageCenter storage;

    public BaseCipStore(String storeName) {
        // 2: multi-process mode, 1: single-process mode
        storage = CIPStorageCenter.instance(EPassportSdkManager.getContext(), storeName,
                EPassportSdkManager.isSupportMultiProcess() ? 2 : 1);
        // This runs inside the superclass constructor, so any subclass override it reaches runs
        // before the subclass constructor body. The subclasses here keep their keys in static
        // constants, which are ready by then.
        upgradeIfNeeded();
    }

    @SuppressLint("StaticFieldLeak")
    protected void migrateFromSp(final String spName) {
        try {
            EpassportPrint.log(this.getClass().getSimpleName(), "sp 数据迁移到 cip");
            // Data is copied into storage first. If this call throws, the catch below skips
            // scheduling the file deletion, and the old file stays on disk.
            CIPStorageSPAdapter.migrateFromSharedPreferences(storage, CIPStorageConfig.DEFAULT, spName);

            // remove the old SharedPreferences file once its data has been copied
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The path is the app data directory (the parent of filesDir) plus
                    // shared_prefs/<spName>.xml, and the delete result is not checked.
                    File spFile = new File(EPassportSdkManager.getContext().getFilesDir().getParent(),
                            "shared_prefs/" + spName + ".xml");
                    if (spFile.exists()) {
                        spFile.delete();
                    }
                    return null;
                }
            }.execute();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void clear() {
        storage.clearByDefaultConfig();
    }
}
