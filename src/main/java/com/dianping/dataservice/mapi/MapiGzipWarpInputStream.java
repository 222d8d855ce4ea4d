/*
 * Supplies the request body as the gzip-compressed UTF-8 bytes of the stored text. Each call to
 * openSource compresses the text afresh into a new in-memory stream, so each opening starts from
 * the first byte.
 */
package com.dianping.dataservice.mapi;

import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * A text body gzip-compressed (UTF-8), re-readable; MapiProtocol encrypts it like a form body.
 */
public class MapiGzipWarpInputStream extends WrapInputStream {

	private final String content;

	public MapiGzipWarpInputStream(String content) {
		this.content = content;
	}

	@Override
	protected InputStream openSource() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the gzip stream in try-with-resources writes its trailer before the bytes are
		// taken. A null text compresses as an empty body.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
