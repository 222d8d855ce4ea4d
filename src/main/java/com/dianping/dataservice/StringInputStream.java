/*
 * String-backed input stream: it keeps the text and a charset name, UTF-8 unless another is given,
 * and from openSource yields a byte stream of that text encoded in the charset.
 */
package com.dianping.dataservice;

import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;

public class StringInputStream extends WrapInputStream {

	public static final String DEFAULT_CHARSET = "UTF-8";
	public static final String UTF8_CHARSET = "UTF-8";

	private String charset;
	private String content;

	@Override
	protected InputStream openSource() throws IOException {
		try {
			byte[] bytes = content.getBytes(charset);
			return new ByteArrayInputStream(bytes);
		} catch(UnsupportedCharsetException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public StringInputStream(String content) {
		this(content, DEFAULT_CHARSET);
	}

	public StringInputStream(String content, String charset) {
		this.content = content;
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	public String getContent() {
		return content;
	}
	
	public String toString() {
		return content;
	}
}
