/*
 * Builds a multipart/form-data POST by hand. Each text field and then each file is written as one
 * part between copies of a random boundary, and a closing boundary ends the body. The whole
 * response is then read and decoded with the charset the server names. post is the only entry
 * point, and charset and copy exist only to serve it.
 */
package com.renvovik.oppein.net;

import com.renvovik.oppein.utils.CheckUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST of text fields and files. Returns the body, or "1" for a non-200
 * status or empty body, "3" for a protocol error and "2" for an I/O error, as HttpRequestUtils does.
 */
public class UploadUtil {

	private static final String ERROR_REQUEST = "1";

	private static final String ERROR_IO = "2";

	private static final String ERROR_PROTOCOL = "3";

	private static final String LINE_END = "\r\n";

	public static String post(String url, HashMap<String, String> params, HashMap<String, File> files) {
		// A random UUID as the boundary makes it unlikely that a field value or file bytes contain
		// the separator.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 30000 ms. A timeout surfaces as an IOException,
			// so the call returns "2".
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// params and files must not be null. An empty map simply adds no parts.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + LINE_END).getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END)
						.getBytes("UTF-8"));
				// A null field value is still sent, as an empty part.
				out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
				out.write(LINE_END.getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				out.write(("--" + boundary + LINE_END).getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
				out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				// copy streams the file 8192 bytes at a time into the request body and closes the
				// file input when it reaches the end.
				copy(new FileInputStream(file), out);
				out.write(LINE_END.getBytes("UTF-8"));
			}
			// The final boundary carries two trailing hyphens. Without it the server cannot tell
			// where the last part ends.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ERROR_REQUEST;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			// For example, for "text/html; charset=\"GBK\"" the body is decoded as GBK; with no
			// charset named it falls back to UTF-8.
			String response = body.toString(charset(conn.getContentType()));
			System.out.println(url + " 返回结果是------->" + response);
			return CheckUtils.isEmpty(response) ? ERROR_REQUEST : response;
		} catch (ProtocolException e) {
			e.printStackTrace();
			return ERROR_PROTOCOL;
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_IO;
		}
	}

	/** Charset named in the Content-Type, UTF-8 when none is named. */
	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Skips the eight characters of "charset=" and strips quotes, so a quoted name
					// still works.
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
