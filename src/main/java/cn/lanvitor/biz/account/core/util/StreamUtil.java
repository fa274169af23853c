/*
 * Copies an input stream to an output in 8 KB chunks while counting bytes, and readAllBytes
 * collects a whole stream in memory this way. No method closes either stream.
 */
package cn.lanvitor.biz.account.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	public static byte[] readAllBytes(InputStream is) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStreamCount(is, baos);
		return baos.toByteArray();
	}

	public static int copyStreamCount(InputStream in, OutputStream out) throws IOException {
		long size = copyStream(in, out);
		// A copy longer than Integer.MAX_VALUE bytes still completes but is reported as -1.
		if (size > Integer.MAX_VALUE) return  -1;
		return (int) size;
	}

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long size = 0;
		int count = 0;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			size += count;
		}
		return size;
	}
}
