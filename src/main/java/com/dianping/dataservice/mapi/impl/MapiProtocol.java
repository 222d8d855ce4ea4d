/*
 * Encodes and decodes MAPI HTTP bodies: responses are AES-CBC decrypted and gunzipped, form
 * request streams are zero-padded to 16-byte blocks and encrypted, and decoded payloads become
 * DPObject or String values chosen by their first byte. A static block derives the shared key and
 * IV once, at class load, and both directions use them. Each crypto step first tries NativeHelper
 * when its library is loaded. It falls back to the JCE Cipher when the native call returns null or
 * false.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.util.ChainInputStream;
import com.dianping.util.NativeHelper;
import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAPI HTTP 协议相关
 */
public class MapiProtocol {

	/**
	 * AES in CBC mode with no padding, so every cipher input must be a whole number of 16-byte
	 * blocks; the first three characters also serve as the key algorithm name.
	 */
	private static final String cipherTransformation = 
			new String(new char[] {'A', 'E', 'S', '/', 'C', 'B', 'C', '/', 'N', 'o', 'P', 'a', 'd', 'd', 'i', 'n', 'g'});

	/**
	 * Filled in place by the static block below, so these arrays hold their working values only
	 * after class initialization.
	 */
	private static final byte key[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final byte iv[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	// 以链式异或还原密钥与 IV
	static {
		// Each key byte is replaced by the running XOR of the seed and every key byte up to and
		// including it.
		byte keyIv = 24;
		for(int i = 0; i < key.length; i++) {
			keyIv = (byte) ((int)keyIv ^ (key[i] & 0xFF));
			key[i] = keyIv;
		}
		// The IV uses its own seed and runs from the last byte to the first, so each IV byte
		// depends on the bytes after it.
		keyIv = 97;
		for(int i = iv.length - 1; i >= 0; i--) {
			keyIv = (byte) (keyIv ^ (iv[i] & 0xFF));
			iv[i] = keyIv;
		}
	}

	/**
	 * 解密并解压HTTP响应流
	 */
	public static byte[] decryptAndInflate(byte[] responseData) throws Exception {
		byte[] decryptedData = null;
		// The native path is tried only for whole 16-byte blocks; a null result, or any other
		// length, goes through the JCE path, which also gunzips the plaintext.
		if (responseData.length%16 == 0 && NativeHelper.loaded) {
			decryptedData = NativeHelper.ndug(responseData,key, iv);
		}
		if(decryptedData == null) {
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			SecretKeySpec keyspec = new SecretKeySpec(key, cipherTransformation.substring(0, 3));
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			// With NoPadding the output length equals the input length; input that is not a
			// multiple of 16 makes doFinal throw.
			byte[] bytes = cipher.doFinal(responseData);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try (GZIPInputStream gzipInputStream = new GZIPInputStream(bais);
				 ByteArrayOutputStream baos = new ByteArrayOutputStream(16*1024)){
				byte[] buffer = new byte[1024*4];
				int n = 0;
				// Copies until read returns -1 at the end of the gzip data, growing the 16 KB
				// output buffer as needed.
				while ((n = gzipInputStream .read(buffer)) > 0) {
					baos.write(buffer, 0, n);
				}
				decryptedData = baos.toByteArray();
			}finally{
				bais.close();
			}
		}
		return decryptedData;
	}

	/**
	 * 为表单请求的输入流增加加密和编码流
	 */
	public static InputStream wrapFormStreams(InputStream postStream) {
		// A single form or gzip stream is wrapped whole; in a chain only MApiFormInputStream parts
		// are wrapped; any other stream is returned unchanged.
		if (postStream instanceof MApiFormInputStream || postStream instanceof MapiGzipWarpInputStream) {
			WrapInputStream wrapInputStream = (WrapInputStream) postStream;
			postStream = new MApiFormWrapper(wrapInputStream);
		} else if (postStream instanceof ChainInputStream) {
			ChainInputStream chainInputStream = (ChainInputStream) postStream;
			InputStream[] streams = chainInputStream.getStreams();
			InputStream[] newStreams = new InputStream[streams.length];
			for (int i = 0; i < streams.length; i++) {
				if (streams[i] instanceof MApiFormInputStream) {
					newStreams[i] = new MApiFormWrapper((MApiFormInputStream) streams[i]);
				} else {
					newStreams[i] = streams[i];
				}
			}
			postStream = new ChainInputStream(newStreams);
		}
		return postStream;
	}
	
	/**
	 * 解码接口返回内容
	 * @return DPObject/String/...
	 */
	public static Object decodeValue(byte[] data) {
		// The first byte picks the format, and empty data goes to decodeDefault.
		if(data.length > 0 && data[0] == 'A') {
			return DPObject.decodeTagged(data, 0, data.length);
		} else if(data.length > 0 && data[0] == 'S'){//short string
			ByteBuffer bf = ByteBuffer.wrap(data,1,data.length - 1);
			bf.order(ByteOrder.BIG_ENDIAN);
		    // Unsigned 16-bit big-endian length at bytes 1–2, text from byte 3: for 'S', 0x00,
		    // 0x05 then "hello", length is 5 and the result is "hello", decoded with the platform
		    // default charset.
		    int length = bf.getShort() & 0x0000FFFF;
		    return new String(data,3,length);
		} else if(data.length > 0 && data[0] == 'B'){//long string
			ByteBuffer bf = ByteBuffer.wrap(data,1,data.length - 1);
			bf.order(ByteOrder.BIG_ENDIAN);
		    // Signed 32-bit big-endian length at bytes 1–4, text from byte 5.
		    int length = bf.getInt();
		    return new String(data,5,length);
		} else {
			return DPObject.decodeDefault(data, 0, data.length);
		}
	}

	static String getCipherTransformation() {
		return cipherTransformation;
	}

	/**
	 * MAPI 表单请求流的加密及编码封装
	 * @see {@link MApiFormInputStream}
	 */
	private static class MApiFormWrapper extends WrapInputStream {

		private WrapInputStream source;

		public MApiFormWrapper(WrapInputStream source) {
			this.source = source;
		}

		@Override
		protected InputStream openSource() throws IOException {
			// Rewinds the source, so each openSource call re-reads and re-encrypts the whole body;
			// available() is taken as its full length.
			source.reset();
			int count = source.available();
			// Rounds up to a 16-byte multiple for NoPadding: a count of 20 gives 4, so 12 zero
			// bytes are added for 32 in all; a count of 32 adds none.
			int paddingCount = count % 16;
			if (paddingCount != 0) {
				paddingCount = 16 - paddingCount;
			}
			byte[] bytes = new byte[count + paddingCount];
			int i = 0;
			// Reads only the count real bytes, leaving the padding tail zero; the loop stops once
			// the requested length reaches 0 or the source ends.
			for (int bytesRead; (bytesRead = source.read(bytes, i, count - i)) > 0;) {
				i += bytesRead;
			}

			// 编码数据 AES
			byte[] result = null;
			if (NativeHelper.loaded) {
				byte[] data = new byte[bytes.length];
				// Native encryption writes into a buffer of the padded length; false leaves result
				// null and sends the data to the JCE cipher.
				if (NativeHelper.ne(bytes, data, key, iv)) {
					result = data;
				}
			}
			if(result == null) {
				SecretKeySpec keySpec = new SecretKeySpec(key, getCipherTransformation().substring(0, 3));
				IvParameterSpec ivSpec = new IvParameterSpec(iv);
				try {
					Cipher cipher = Cipher.getInstance(getCipherTransformation());
					cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
					result = cipher.doFinal(bytes);
				} catch (Exception e) {
					// Any JCE failure surfaces as a bare IOException.
					throw new IOException();
				}
			}
			return new ByteArrayInputStream(result);
		}


	}

}
