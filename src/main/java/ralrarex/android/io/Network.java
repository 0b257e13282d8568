package ralrarex.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ralrarex.android.util.DataStream;

/** HTTP requests to the game server; the last URL and status stay for the error report. */
public final class Network {
	private static String lastUrl;
	private static int lastStatus;

	public static String lastUrl() {
		return lastUrl;
	}

	public static int lastStatus() {
		return lastStatus;
	}

	/**
	 * Sends the body by POST (post true) or asks by GET, and returns the response body.
	 * A status other than 200 throws NetworkException.
	 */
	public static byte[] request(String url, byte[] body, boolean post) throws IOException {
		lastUrl = url;
		lastStatus = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (post) {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			lastStatus = connection.getResponseCode();
			if (lastStatus != HttpURLConnection.HTTP_OK) {
				throw new NetworkException(connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				return DataStream.readAll(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
