/*
 * Extracts zip archives into a directory, builds archives from a file or directory tree, and reads
 * the first path segment of an archive's first entry. All unzip overloads end up in the
 * ZipInputStream version, which writes each entry under the output directory. It returns true only
 * when the whole stream is read without an error, and failures are logged through LoganUtil. zip
 * walks a directory through recursive addToZip calls, naming entries relative to the given root,
 * and a failure anywhere ends the walk and returns false.
 */
package com.meituan.android.mrn.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private ZipUtil(){}

	/**
	 * A missing or unreadable archive is caught here and yields false.
	 */
	public static boolean unzip(File zipFile, File outputFile){
		boolean flag = false;
		try {
			ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			flag = unzip(zipInputStream, outputFile);
		} catch (Throwable e) {
			LoganUtil.logError("[ZipUtil@unzip]", e);
		}
		return flag;
	}

	public static boolean unzip(InputStream zipFile, File outputFile){
		ZipInputStream zipInputStream = new ZipInputStream(zipFile);
		return unzip(zipInputStream, outputFile);
	}

	/**
	 * Null arguments throw instead of returning false. The stream is closed in every case,
	 * including one supplied by the caller.
	 */
	public static boolean unzip(ZipInputStream zipInputStream, File outputFile){
        boolean flag = false;
        if (zipInputStream == null || outputFile == null) {
            throw new IllegalArgumentException("zipInputStream or outputFile is null");
        }
        ZipEntry entry;
        BufferedOutputStream bufferedOutputStream = null;
        try {
        	while ((entry = zipInputStream.getNextEntry()) != null) {
        		// skip entries whose path could escape the output directory
        		if (entry == null || TextUtils.isEmpty(entry.getName())
        				|| entry.getName().contains("../") || entry.getName().startsWith("/")) {
        			continue;
				}
        		// Directory entries only create directories; file entries below also create
        		// missing parents, as archives may omit directory entries.
        		if(entry.isDirectory()){
        			File fileDir = new File(outputFile, entry.getName());
        			if(!fileDir.exists()){
        				fileDir.mkdirs();
					}
        			continue;
				}
                File file = new File(outputFile, entry.getName());
                if(file.getParentFile() !=null && !file.getParentFile().exists()) {
                	file.getParentFile().mkdirs();
                }
                // An existing file at the path is replaced.
                if(file.exists()){
                	file.delete();
				}
                file.createNewFile();
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file)) ;
                byte[ ] buffer = new byte[4*1024];
                int bytesRead;
                // read returns -1 at the end of the current entry, so only that entry's bytes are
                // copied.
                while((bytesRead = zipInputStream.read(buffer)) != -1){
                	bufferedOutputStream.write(buffer, 0, bytesRead);
                }
                bufferedOutputStream.flush();
                // Closed per entry; the finally block closes the last stream again when an error
                // interrupts a copy.
                bufferedOutputStream.close();
            }
        	// Also true for an archive with no entries or with every entry skipped.
        	flag = true;
        } catch (Throwable e){
            flag = false;
            LoganUtil.logError("[ZipUtil@unzip]", e);
        } finally {
        	if(bufferedOutputStream != null){
        		try {
        			bufferedOutputStream.close();
				} catch (IOException e){
        			e.printStackTrace();
				}
			}
			if(zipInputStream != null){
				try {
					zipInputStream.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
        return flag;
	}

	/**
	 * A single file becomes one entry under its own name. For a directory, its children sit at the
	 * top level, e.g. dir/b/c.txt is stored as "b/c.txt".
	 */
	public static boolean zip(File tempFile, File zipFile) {
        ZipOutputStream zos = null;
        boolean flag = false;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            if (tempFile.isFile()) {
                addToZip(zos, tempFile, "");
            } else {
                File[] files = tempFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                    	File file = files[i];
                        addToZip(zos, file, "");
                    }
                }
            }
            flag = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            flag = false;
        } finally {
			IOUtil.closeQuietly(zos);
        }
        return flag;
    }

	/**
	 * parent_path builds up with a trailing slash, "" then "b/", giving entry "b/c.txt"; empty
	 * directories add no entry.
	 */
	private static void addToZip(ZipOutputStream zos, File file, String parent_path) {
        InputStream is = null;
        try {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null) {
					// An unlistable directory aborts the whole archive rather than being skipped.
					throw new IOException("Cannot list " + file);
				}
				for (int i = 0; i < files.length; i++) {
					File temp = files[i];
					addToZip(zos, temp, parent_path + file.getName() + "/");
				}
			} else {
				byte[] buffer = new byte[4 * 1024];
				is = new FileInputStream(file);
				ZipEntry zipEntry = new ZipEntry(parent_path + file.getName());
				int readCount = 0;
				zos.putNextEntry(zipEntry);
				while ((readCount = is.read(buffer)) != -1) {
					zos.write(buffer, 0, readCount);
				}
				zos.closeEntry();
			}
        } catch (IOException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
		} finally {
			IOUtil.closeQuietly(is);
        }
    }

    /**
     * Strips one leading slash from the first entry's name and returns the part before the next
     * slash, e.g. "bundle/index.js" gives "bundle". The caller's stream is closed afterwards.
     */
    public static String topLevelDirectory(InputStream is) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(is);
			ZipEntry entry = zis.getNextEntry();
			if(entry == null) {
				return null;
			}
			String name =  entry.getName();
			if(name != null) {
				if(name.startsWith("/")) {
					name = name.substring(1);
				}
				int index = name.indexOf("/");
				if(index > 0) {
					return name.substring(0, index);
				}
			}
			// Names with no later slash come back whole, including any leading slash, e.g.
			// "index.js" stays "index.js".
			return entry.getName();
		} catch(Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtil.closeQuietly(is);
		}
	}
}
