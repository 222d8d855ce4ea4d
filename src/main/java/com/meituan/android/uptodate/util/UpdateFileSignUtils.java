/*
 * Derives an MD5 fingerprint of the signing certificate of an update archive by one of three
 * routes: the platform package parser, the certificate chains JarFile reports for verified
 * entries, or the raw signature blocks that sit beside each .SF file. Each route yields Signature
 * objects, and signaturesMd5 hashes the bytes of the first usable one into lowercase hex.
 * verifySignature compares a caller-supplied value against the package-parser route only. The
 * JarFile helpers rely on an entry's certificates and signers being known only once the entry has
 * been read to the end, and the skip helper reuses one static buffer.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateFileSignUtils {

    static String TAG = "FileSignatureUtils ";

    /**
     * Matches only when both chains are non-null, equally long and byte-identical position by
     * position, so two null chains count as different, and the same certificates in another order
     * also differ; an encoding failure counts as a mismatch.
     */
    private static boolean certificatesEqual(Certificate[] c1, Certificate[] c2) {
        if (c1 != null && c2 != null) {
            if (c1.length != c2.length) {
                return false;
            } else {
                for (int i = 0, length = c1.length; i < length; i++) {
                    Certificate cert0 = c1[i], cert1 = c2[i];
                    try {
                        if (!Arrays.equals(cert0.getEncoded(), cert1.getEncoded())) {
                            return false;
                        }
                    } catch (CertificateEncodingException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the first signature with non-null bytes is hashed and later signers are ignored; a
     * zero-length array gives the empty string.
     */
    private static String signaturesMd5(Signature[] signatures) {
        String str = "";
        try {
            Signature[] arrayOfSignature = signatures;
            int j = arrayOfSignature.length;
            int i = 0;
            while (i < j) {
                byte[] arrayOfByte = arrayOfSignature[i].toByteArray();
                if (arrayOfByte != null) {
                    return MD5.md5Hex(arrayOfByte);
                }
                ++i;
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Uses the package-parser route; anything thrown that reaches this method is logged and leaves
     * the empty string as the result.
     */
    public static String getPackageSignMd5(Context context, File packageFile) {
        String packageSign = "";
        try {
            Signature[] signatures = getArchiveSignatures(context, packageFile);
            packageSign = signaturesMd5(signatures);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return packageSign;
    }

    /**
     * An archive that cannot be opened also gives the empty string, because the IOException from
     * getJarSignatures is caught here.
     */
    public static String getJarFileSignMd5(File file) {
        String packageSign = "";
        try {
            Signature[] signatures = getJarSignatures(file);
            packageSign = signaturesMd5(signatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageSign;
    }

    /**
     * Hashes the first signature block that readZipSignatures accepted.
     */
    public static String getZipFileSignMd5(File file) {
        String packageSign = "";
        try {
            Signature[] signatures = getZipSignatures(file);
            packageSign = signaturesMd5(signatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageSign;
    }

    /**
     * Excludes directories and any path containing META-INF anywhere, not only as the leading
     * folder, so the manifest and signature files kept there are never compared.
     */
    private static boolean isSignableEntry(JarEntry entry) {
        return !entry.isDirectory() && !entry.getName().contains("META-INF");
    }

    private static JarEntry pickJarEntry(JarFile jarFile, String manifestItem) {
        if (jarFile == null) return null;

        // Pick a random signable entry other than the given one; falls back to the given one
        JarEntry chosenEntry = null;
        // Ends as the running count of signable entries at the moment manifestItem is seen, which
        // is its 1-based position when it is itself signable; it stays 0 if the name never
        // appears.
        int specEntryIndex = 0;
        int numOfEntry = 0;
        for (Enumeration<JarEntry> iterator = jarFile.entries(); iterator.hasMoreElements(); ) {
            JarEntry entry = iterator.nextElement();
            if (isSignableEntry(entry)) {
                ++numOfEntry;
            }

            if (entry.getName().equalsIgnoreCase(manifestItem)) {
                specEntryIndex = numOfEntry;
            }
        }
        int chosenEntryIndex = 0;
        Enumeration<JarEntry> enumeration = jarFile.entries();
        Random random = new Random();
        // Draws from 0 to numOfEntry, rejecting 0 and the manifest's position, for up to 1000
        // tries. Example: with 5 signable entries and the manifest at position 2, a draw of 0 or 2
        // is retried and 1, 3, 4 or 5 is kept. With no signable entries nextInt(1) always gives 0,
        // so every try is used and the index stays 0.
        for (int i = 0; i < 1000; ++i) {
            try {
                chosenEntryIndex = random.nextInt(numOfEntry + 1);
                if (chosenEntryIndex == specEntryIndex || chosenEntryIndex == 0) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        // If every try was rejected the last draw is 0 or the manifest position, so the target
        // remains the manifest's own position.
        if (chosenEntryIndex > 0) {
            specEntryIndex = chosenEntryIndex;
        }

        // Counts signable entries in a second pass until the count equals the target. A target of
        // 0 is met only by a leading non-signable entry; otherwise, and whenever no count matches,
        // the walk runs out and the last entry is returned, or null for an empty archive.
        for (int i = 0; enumeration.hasMoreElements(); ) {
            chosenEntry = enumeration.nextElement();
            if (isSignableEntry(chosenEntry)) {
                ++i;
            }
            if (i == specEntryIndex) {
                break;
            }
        }
        return chosenEntry;
    }

    /**
     * Streams the file once and collects, in archive order, the base name of each entry ending in
     * .SF in any case; for example META-INF/CERT.SF yields META-INF/CERT, onto which block
     * extensions are appended by readZipSignatures.
     */
    private static List<String> listSignatureNames(File file) throws IOException {
        List<String> names = new ArrayList<String>(1);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(file)));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (endsWithIgnoreCase(entryName, ".SF")) {
                    names.add(entryName.substring(0, entryName.length() - ".SF".length()));
                }
            }
        } finally {
            zis.close();
        }
        return names;
    }

    /**
     * Gives null when the file is missing or parsing fails; a null result from
     * getPackageArchiveInfo fails on the next line and is caught, so it also gives null. The
     * source paths are pointed at the file before the signatures are returned.
     */
    public static Signature[] getArchiveSignatures(Context context, File file) {
        PackageManager pm = context.getPackageManager();

        if (!file.exists()) {
            return null;
        } else {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                        PackageManager.GET_SIGNATURES);
                pkgInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                pkgInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                return pkgInfo.signatures;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Signatures are returned only when AndroidManifest.xml, one randomly picked other entry and
     * every other signable entry carry identical certificate chains; otherwise the result is null. A certificate that cannot
     * be encoded also gives null.
     */
    public static Signature[] getJarSignatures(File file) throws IOException {
        Signature[] result = null;
        try {
            // A failure to open the archive is not caught here and reaches the caller as
            // IOException.
            JarFile jarFile = new JarFile(file);
            JarEntry testEntry = pickJarEntry(jarFile, "AndroidManifest.xml");
            JarEntry manifestEntry = jarFile.getJarEntry("AndroidManifest.xml");
            Certificate[] manifestCerts = readCertificates(jarFile, manifestEntry);
            Certificate[] pickedCerts = readCertificates(jarFile, testEntry);
            // Reads every signable entry and compares its chain with the manifest's, stopping at
            // the first mismatch; an unsigned entry, or one whose verification fails while being
            // read, yields a null chain, which never matches.
            for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (isSignableEntry(entry)
                        && !certificatesEqual(manifestCerts, readCertificates(jarFile, entry))) {
                    jarFile.close();
                    return result;
                }
            }
            jarFile.close();
            if (!certificatesEqual(manifestCerts, pickedCerts)) {
                return result;
            }

            // Each certificate of the manifest chain becomes one Signature in the same order; an
            // empty chain leaves the result null.
            if (manifestCerts != null && manifestCerts.length > 0) {
                result = new Signature[manifestCerts.length];
                for (int i = 0; i < manifestCerts.length; i++) {
                    result[i] = new Signature(manifestCerts[i].getEncoded());
                }
            }
        } catch (CertificateEncodingException e) {

        }
        return result;
    }

    /**
     * Checks the package-parser route only. The comparison is exact and case-sensitive, and
     * MD5.md5Hex emits lowercase hex, so an uppercase expected value never matches.
     */
    public static boolean verifySignature(Context context, String path, String signMd5) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (TextUtils.isEmpty(signMd5)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        String pkgSignMd5 = UpdateFileSignUtils.getPackageSignMd5(context, file);
        if (TextUtils.equals(signMd5, pkgSignMd5)) {
            return true;
        }
        return false;
    }

    /**
     * I/O errors and runtime failures, including the verification failure a modified entry raises
     * while being read, give null instead of propagating.
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry fileEntry) {
        InputStream ins = null;
        byte[] buffer = new byte[1024];
        Certificate[] certs = null;
        int n;

        try {
            ins = jarFile.getInputStream(fileEntry);
            while ((n = (ins.read(buffer, 0, buffer.length))) != -1) {
                // the entry must be read fully before its certificates are available
            }
            ins.close();
            // Unsigned entries give null here as well.
            certs = fileEntry.getCertificates();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
        return certs;
    }

    /**
     * True when every signable entry, read to the end with verification, has a signer whose own
     * certificate is exactly these bytes. An entry changed after signing, or one that no signature
     * covers, gives false.
     */
    private static boolean signsAllEntries(JarFile jarFile, byte[] certificate) {
        for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); ) {
            JarEntry entry = entries.nextElement();
            if (!isSignableEntry(entry)) {
                continue;
            }
            // reading the entry fully is what verifies it and makes its signers known
            readCertificates(jarFile, entry);
            // An unsigned entry has no signers, so signed stays false and the whole check fails at
            // that entry.
            CodeSigner[] signers = entry.getCodeSigners();
            boolean signed = false;
            for (int i = 0; signers != null && i < signers.length && !signed; i++) {
                try {
                    // Index 0 is the signer's own certificate at the head of its path; the other
                    // certificates in the path are not compared.
                    signed = Arrays.equals(certificate,
                            signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!signed) {
                return false;
            }
        }
        return true;
    }

    private static Signature[] readZipSignatures(File file) {
        JarFile zipFile = null;
        try {
            zipFile = new JarFile(file);
            List<Signature> signatures = new ArrayList<Signature>();

            // The names come from a separate streaming pass over the same file, and each is tried
            // with the .RSA, .DSA and .EC extensions.
            List<String> names = listSignatureNames(file);
            for (String name : names) {
                int certificateHeaderSize = 0;
                InputStream is = null;
                try {
                    // When several block types share one name, RSA is used before DSA and DSA
                    // before EC. A name with none of them adds nothing, nor does a block whose
                    // certificate does not verifiably sign every entry.
                    ZipEntry rsaEntry = zipFile.getEntry(name + ".RSA");
                    ZipEntry dsaEntry = zipFile.getEntry(name + ".DSA");
                    ZipEntry ecdsaEntry = zipFile.getEntry(name + ".EC");
                    if (rsaEntry != null) {
                        is = zipFile.getInputStream(rsaEntry);
                        certificateHeaderSize = 54;
                    } else if (dsaEntry != null) {
                        is = zipFile.getInputStream(dsaEntry);
                        certificateHeaderSize = 54;
                    } else if (ecdsaEntry != null) {
                        is = zipFile.getInputStream(ecdsaEntry);
                        // The number of leading bytes skipped before the length field; EC blocks
                        // use a larger skip than RSA and DSA blocks.
                        certificateHeaderSize = 58;
                    }
                    if (is != null) {
                        // read signature block from InputStream
                        byte[] signature = readSignatureBlock(is, certificateHeaderSize);
                        // Every accepted name triggers a fresh read of all signable entries, so
                        // the cost grows with the number of names times the number of entries.
                        if (signsAllEntries(zipFile, signature)) {
                            signatures.add(new Signature(signature));
                        }
                    }
                } finally {
                    // Closing per name keeps at most one block stream open at a time.
                    if (is != null) {
                        is.close();
                    }
                }
            }
            zipFile.close();
            // An archive whose .SF names yield no accepted block returns an empty array, not null;
            // only an IOException gives null.
            return signatures.toArray(new Signature[signatures.size()]);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats the certificate as starting right after a fixed-size header: it skips that header,
     * reads the length and then exactly that many bytes. Example: length bytes 0x03 0x1A give 3 *
     * 256 + 26 = 794 bytes to read.
     */
    private static byte[] readSignatureBlock(InputStream is, int prefetchedBlockHeaderSize)
            throws IOException {
        // Fewer bytes than requested may be skipped, so the number of skipped bytes is checked.
        skipExactly(is, prefetchedBlockHeaderSize);

        // read certificate length (two bytes, big-endian)
        int certLength = is.read() << 8 | is.read();
        // read signature block
        byte[] signature = new byte[certLength];

        readFullyOrThrow(is, signature, 0, certLength);

        return signature;
    }

    /**
     * Loops because one read may return fewer bytes than asked, and returns how many arrived,
     * which is less than length only at end of stream. Example: length 10 with reads of 6 and then
     * -1 gives 6. A length of 0 returns 0 without reading.
     */
    private static int readFully(InputStream in, byte buffer[], int offset, int length) throws IOException {
        if (length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }
        int remaining = length;
        while (remaining > 0) {
            int bytesRead = in.read(buffer, offset + (length - remaining), remaining);
            if (bytesRead == -1) {
                break;
            }
            remaining -= bytesRead;
        }
        return length - remaining;
    }

    private static final int NONE = -1;
    private static final int SKIP_BUFFER_SIZE = 2048;
    /**
     * Created on first use and shared by every call to skipBytes; its contents are never used,
     * only the count of bytes read into it.
     */
    private static byte[] skipBuffer;

    /**
     * skip bytes
     */
    private static long skipBytes(InputStream in, long n) throws IOException {
        if (n < 0) {
            throw new IllegalArgumentException("Skip count must be non-negative, actual: " + n);
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[SKIP_BUFFER_SIZE];
        }
        long remaining = n;
        // Reads and discards in chunks of at most SKIP_BUFFER_SIZE; for example n = 5000 reads
        // 2048, 2048 and then 904 bytes. End of stream stops the loop early, and the shortfall
        // shows in the returned count.
        while (remaining > 0) {
            long bytesSkipped = in.read(skipBuffer, 0, (int) Math.min(remaining, SKIP_BUFFER_SIZE));
            if (bytesSkipped < 0) {
                break;
            }
            remaining -= bytesSkipped;
        }

        return n - remaining;
    }

    /**
     * Turns a short read into EOFException, so callers never continue with a partly filled array.
     */
    private static void readFullyOrThrow(InputStream in, byte[] reading, int offset, int length) throws IOException {
        int bytesActual = readFully(in, reading, offset, length);
        if (bytesActual != length) {
            throw new EOFException("Length to read: " + length + " actual: " + bytesActual);
        }
    }

    /**
     * Likewise for skips: anything short of bytesToSkip, such as a stream ending after 30 of 54
     * bytes, raises EOFException.
     */
    private static void skipExactly(InputStream in, long bytesToSkip) throws IOException {
        if (bytesToSkip < 0) {
            throw new IllegalArgumentException("Bytes to skip must not be negative: " + bytesToSkip);
        }
        long bytesActual = skipBytes(in, bytesToSkip);
        if (bytesActual != bytesToSkip) {
            throw new EOFException("Bytes to skip: " + bytesToSkip + " actual: " + bytesActual);
        }
    }

    /**
     * ignore case to check string end with something
     */
    private static boolean endsWithIgnoreCase(String str, String suffix) {
        // When str is shorter than suffix the start offset is negative and regionMatches returns
        // false.
        int suffixLength = suffix.length();
        return str.regionMatches(true, str.length() - suffixLength, suffix, 0, suffixLength);
    }

    /**
     * Returns null only when reading the archive throws IOException; otherwise it returns an
     * array, possibly empty.
     */
    public static Signature[] getZipSignatures(File file) {
        return readZipSignatures(file);
    }

}
