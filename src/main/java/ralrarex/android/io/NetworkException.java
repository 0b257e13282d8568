package ralrarex.android.io;

import java.io.IOException;

/** A request the server answered with an error status. */
public final class NetworkException extends IOException {
	private static String lastDetail;

	public NetworkException(String detail) {
		super(detail);
		lastDetail = detail;
	}

	/** The server's message of the last failed request. */
	public static String detail() {
		return lastDetail;
	}
}
