/*
 * Stand-in for the xtom.frame framework: HTTP POST of a form, or of a multipart form with files.
 */
package xtom.frame.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import xtom.frame.XtomConfig;

public class XtomHttpUtil {
	/** The server's session cookie, kept between requests. */
	public static String sessionID;

	public static String post(String path, Map<String, String> params,
			Map<String, String> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(XtomConfig.TIMEOUT);
		conn.setReadTimeout(XtomConfig.TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		if (sessionID != null)
			conn.setRequestProperty("Cookie", sessionID);
		byte[] body;
		if (files == null || files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = sb.toString().getBytes("UTF-8");
		} else {
			String boundary = "----xtom" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				File file = new File(e.getValue());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(read(new FileInputStream(file)));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			body = bos.toByteArray();
		}
		conn.getOutputStream().write(body);
		String cookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null)
			sessionID = cookie.split(";")[0];
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	public static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
