package com.meituan.android.uptodate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * This class provides static methods for calculating MD5
 * checksums of files and buffers.
 *
 */
public final class MD5
{
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Gets the MD5 checksum for the specified file and returns it as a string.
	 *
	 * @param file
	 *           The non-null reference of file, in order to calculate its MD5 checksum.
	 *
     * @return The calculated MD5 (non-null), on success.
     *
     *         Otherwise, a null reference on failure.
	 */
	public static final String md5OfFile(File file)
	{
	    final char[] hexDigits = {
	            '0', '1', '2', '3', '4', '5', '6', '7',
	            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	        };

		final MessageDigest md;
		final InputStream  is;
		try
		{
			is = new FileInputStream(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		try
		{
			md = MessageDigest.getInstance("MD5");

			final byte[] buffer = new byte[BUFFER_SIZE];
			int    nRead = is.read(buffer, 0, BUFFER_SIZE);

			// read returns -1 only at end of stream; a zero-byte read just loops again, and
			// updating with zero bytes changes nothing.
			while (nRead > -1)
			{
				md.update(buffer, 0, nRead);
				nRead = is.read(buffer, 0, BUFFER_SIZE);
			}
			final byte[] digest = md.digest();
			final int e = digest.length;
			char[] chars = new char[e * 2];
			int index = 0;
	        for (int i = 0; i < e; ++i) {
	            byte b = digest[i];
	            // The byte is sign-extended before the shift, so the 0xf mask is what keeps each
	            // index within 0..15. For example, 0xA3 gives 'a' then '3', and the 16-byte digest
	            // gives 32 lowercase chars.
	            chars[index++] = hexDigits[b >>> 4 & 0xf];
	            chars[index++] = hexDigits[b & 0xf];
	        }
	        return new String(chars);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// This runs on every path once the stream is open, including digest failures; a failed
			// open has already returned before this point.
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				// nothing
			}
		}
	}

	/**
     * Gets the MD5 checksum for the specified buffer and returns it as a string.
     *
     * @param data
     *            The non-null reference of input data, in order to calculate its MD5 checksum.
     *
     * @return The calculated MD5 (non-null), on success.
     *
     *         Otherwise, a null reference on failure.
     */
    public static final String md5Hex(byte[] data)
    {
        final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        final MessageDigest md;
        // Any failure gives null instead of an exception, so callers must check for null.
        try
        {
            md = MessageDigest.getInstance("MD5");
            md.update(data);
            final byte[] digest = md.digest();
            final int e = digest.length;
            char[] chars = new char[e * 2];
            int index = 0;
            for (int i = 0; i < e; ++i) {
                byte b = digest[i];
                chars[index++] = hexDigits[b >>> 4 & 0xf];
                chars[index++] = hexDigits[b & 0xf];
            }
            return new String(chars);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns the raw 16-byte digest without hex encoding, or null if anything throws.
     */
    public static final byte[] md5Digest(byte[] data)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return digest.digest();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
