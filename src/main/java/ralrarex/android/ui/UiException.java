package ralrarex.android.ui;

import java.io.IOException;

/** A picture or sprite sheet that cannot be read; detail() tells the last such failure. */
public final class UiException extends IOException {
	private static String last = "";

	public UiException(String detail) {
		super(detail);
		last = detail;
	}

	public static String detail() {
		return last;
	}
}
