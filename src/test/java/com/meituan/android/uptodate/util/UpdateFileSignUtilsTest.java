/*
 * Builds a one-entry zip, signs it by running the JDK's keytool and jarsigner as child processes,
 * and copies it with a.txt altered while every signature entry is kept. It then expects
 * getZipFileSignMd5 to give an empty string for that altered copy.
 */
package com.meituan.android.uptodate.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * A signed archive's signature MD5 counts only while its signature covers what the archive holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateFileSignUtilsTest {

    @Test
    public void anArchiveChangedAfterSigningHasNoSignature() throws Exception {
        // All three archives and the keystore live in a fresh temporary directory.
        File dir = Files.createTempDirectory("sign").toFile();
        File plain = new File(dir, "plain.zip"), signed = new File(dir, "signed.zip"), changed = new File(dir, "changed.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(plain))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The tools are taken from the running JDK's bin directory, so no PATH lookup is involved.
        String bin = System.getProperty("java.home") + "/bin/", keys = new File(dir, "keys.p12").getPath();
        // Creates a 2048-bit RSA key pair under alias "a" in a PKCS12 keystore for jarsigner to
        // use.
        run(bin + "keytool", "-genkeypair", "-keystore", keys, "-storetype", "PKCS12", "-storepass", "secret12",
                "-alias", "a", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test");
        // Writes the signed copy of plain.zip to signed.zip, with SHA-1 digests and a SHA1withRSA
        // signature.
        run(bin + "jarsigner", "-keystore", keys, "-storepass", "secret12", "-digestalg", "SHA-1",
                "-sigalg", "SHA1withRSA", "-signedjar", signed.getPath(), plain.getPath(), "a");
        // the same archive, signature files and all, with a.txt changed after signing
        try (ZipFile in = new ZipFile(signed); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            // Copies every entry under its own name. A fresh ZipEntry carries no size or CRC, so
            // ZipOutputStream computes them from the bytes actually written.
            for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                // "hellO" is as long as "hello" and differs in one letter, so only the digest
                // recorded at signing no longer matches.
                out.write(entry.getName().equals("a.txt") ? "hellO".getBytes(StandardCharsets.UTF_8)
                        : in.getInputStream(entry).readAllBytes());
            }
        }

        // An empty string is the result for an archive whose signature no longer covers its
        // contents.
        assertEquals("", UpdateFileSignUtils.getZipFileSignMd5(changed));
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the tool's output to the test's console, and waitFor blocks until the
        // tool exits. Any exit code other than 0 fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
