/*
 * Computes MD5 digests as lowercase hexadecimal strings from a file's bytes, the content read from
 * a URL, a bitmap encoded as PNG, a string's bytes, or a frame taken from a video file. The file
 * and bitmap forms add the salt bytes after the content when the salt is non-empty, and md5Video
 * passes a salt obtained from VideoUtils. Every digest goes through toHexString. When MD5 is
 * unavailable the methods return null, while md5Url returns an empty string on any failure.
 */
package com.dianping.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dianping.video.util.VideoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类，用来计算图片，视频，链接的MD5值。具体方法如下：
 * 
 * 方法1：md5Url(String url) —— 读取url链接的内容，转化成byte流后计算MD5数值
 * 
 * 方法2：md5File(File file, String salt) —— 根据文件读出byte流后计算MD5数值
 * 
 * 方法3：md5Bitmap(Bitmap bitmap, String salt) —— 根据bitmap读出PNG格式的byte流后计算MD5数值
 * 
 * 方法4：md5Video(String filePath) —— 根据视频文件的第一帧bitmap计算MD5，注意，这个值和视频文件本身的MD5是不一样的！
 */

public class MD5Util {

	// **************************::: md5 计算 :::**************************::
	/**
	 * Byte converter 字节转换器，转换字节数组为16进制字串
	 */
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Masking with 0xf0 before the shift keeps sign extension out of the index: byte 0xa7 gives
	 * 'a' then '7', and -1 gives "ff".
	 */
	private static void appendHex(byte b, StringBuffer sb) {
		sb.append(HEX_DIGITS[(b & 0xf0) >> 4]).append(HEX_DIGITS[b & 0xf]);
	}

	private static String toHex(byte[] data, int start, int len) {
		// Two characters per byte, so a 16-byte digest gives 32 characters.
		StringBuffer sb = new StringBuffer(len * 2);
		int end = start + len;
		for (int i = start; i < end; i++) {
			appendHex(data[i], sb);
		}
		return sb.toString();
	}

	/**
	 * 计算文件的md5值
	 * 
	 * @param file
	 *            文件对象
	 * @param salt
	 *            盐值
	 * @return md5值
	 * @throws IOException
	 *             异常
	 */
	public static String md5File(File file, String salt) throws IOException {
		InputStream fis;
		fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (md5 == null) {
			fis.close();
			return null;
		}
		int numRead = 0;
		try {
			// Reads up to 1024 bytes per call; an IOException here still closes the stream in
			// finally and then propagates to the caller.
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
		} finally {
			fis.close();
		}
		// The salt is hashed after the content, so "abc" with salt "x" gives the same digest as
		// "abcx" with no salt.
		if (!TextUtils.isEmpty(salt)) {
			md5.update(salt.getBytes());
		}
		fis.close();
		return toHexString(md5.digest());
	}

	/**
	 * 计算Url内容的md5值
	 * 
	 * @param url
	 *            url地址
	 * @return 返回md5值
	 */
	public static String md5Url(String url) {
		InputStream is = null;
		try {
			URL u = new URL(url);
			is = new BufferedInputStream(u.openStream());
			byte[] buffer = new byte[1024];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = is.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			return toHexString(md5.digest());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached after any caught failure: a malformed URL, a read error or a missing MD5
		// algorithm.
		return "";
	}

	/**
	 * 计算图片的md5值，注意，这里不是直接计算源文件，而是将其转化成为png的格式再计算
	 * 
	 * @param bitmap
	 *            Bitmap对象
	 * @param salt
	 *            盐值
	 * @return md5值
	 */
	public static String md5Bitmap(Bitmap bitmap, String salt) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The digest covers the PNG encoding, not the bytes of any source file, so it depends on
		// the encoder output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (md5 == null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		md5.update(byteArray);
		if (!TextUtils.isEmpty(salt)) {
			md5.update(salt.getBytes());
		}
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toHexString(md5.digest());
	}

	/**
	 * 计算字符串的md5值
	 * 
	 * @param filePath
	 *            字符串
	 * @return md5值
	 */
	public static String md5(String filePath) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (md5 == null) {
			return null;
		}
		// getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
		// that charset.
		md5.update(filePath.getBytes());
		return toHexString(md5.digest());
	}

	/**
	 * 取视频第一帧对应的图片计算md5，并以VideoUtils根据视频路径得到的字符串作为盐值。
	 * 
	 * @param filePath
	 *            视频文件路径
	 * @return 视频md5值
	 */
	public static String md5Video(String filePath) {
		// Returns null for an empty path, a missing file, or any exception while reading the frame
		// or hashing it.
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			Bitmap bitmap = retriever.getFrameAtTime();
			return md5Bitmap(bitmap, VideoUtils.getVideoSalt(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (retriever != null) {
				try {
					// Runs on every path, including the return from inside the try.
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String toHexString(byte[] data) {
		return toHex(data, 0, data.length);
	}
}
