/*
 * run downloads the bundle's URL into the given file while hashing the bytes. It then compares the
 * hex digest with the listed MD5 and reports through the abstract callbacks, leaving it to a
 * subclass to decide where the result goes. Everything happens on the calling thread, so a caller
 * that calls run directly, as RemoteResourceLoader does, blocks until the file is written and
 * checked.
 */
package com.meituan.met.mercury.load.repository.task;

import com.meituan.met.mercury.load.bean.BundleData;
import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.core.DDResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one listed bundle of a business into its file and checks it against the bundle's MD5;
 * a file that does not match is deleted and the download fails.
 */
public abstract class AbstractDownloadTask implements Runnable {
    public final String business;
    public final BundleData bundleData;
    public final File file;

    protected AbstractDownloadTask(String business, BundleData bundleData, File file) {
        this.business = business;
        this.bundleData = bundleData;
        this.file = file;
    }

    protected abstract void onSuccess(DDResource resource);

    protected abstract void onFail(Exception e);

    @Override
    public void run() {
        try {
            String md5 = download();
            // A null listed MD5 always fails; case is ignored because the digest below is built as
            // lowercase hex.
            if (bundleData.md5 == null || !bundleData.md5.equalsIgnoreCase(md5)) {
                // Deleting before the throw leaves no mismatched file at the resource's path.
                file.delete();
                throw new DDLoaderException(DDLoaderException.ERROR_CODE_MD5_NOT_MATCH, bundleData.name,
                        "md5 of " + bundleData + " is " + md5 + ", not " + bundleData.md5);
            }
            // isNewest 1 marks the fresh download, and the size is read from the finished file as
            // build runs.
            onSuccess(new DDResource.Builder().business(business).name(bundleData.name)
                    .version(bundleData.version).md5(md5).tags(bundleData.tags).url(bundleData.url)
                    .localPath(file.getPath()).isNewest(1).fromNet(true).build());
        } catch (Exception e) {
            // Also catches an exception thrown by onSuccess, which then reaches onFail too.
            onFail(e);
        }
    }

    private String download() throws Exception {
        // Creates the version folder; FileOutputStream then creates the file or truncates an
        // existing one.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(bundleData.url).openConnection();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download " + bundleData.url + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Hashes exactly the bytes written, so the digest covers the file's content as
                    // saved.
                    digest.update(buffer, 0, n);
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, negative bytes included, so the 16-byte MD5 gives
            // 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
