package ralrarex.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public final class StringUtil {
	public static String[] split(String text, String separator) {
		return split(text, separator, false);
	}

	/** Splits on every separator; keepEmpty keeps the empty pieces, so that columns keep their positions. */
	public static String[] split(String text, String separator, boolean keepEmpty) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		while (true) {
			int end = text.indexOf(separator, start);
			String part = end < 0 ? text.substring(start) : text.substring(start, end);
			// Drops one trailing \r, so CRLF text split on "\n" gives clean lines.
			if (part.endsWith("\r")) {
				part = part.substring(0, part.length() - 1);
			}
			// split("a,,b", ",") gives {a, b}. With keepEmpty it gives {a, "", b}.
			if (keepEmpty || part.length() > 0) {
				parts.addElement(part);
			}
			if (end < 0) {
				break;
			}
			start = end + separator.length();
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** Puts the tab-separated arguments in place of the marks <0>, <1>, ... of the template. */
	public static String format(String template, String args) {
		// Marks with no argument stay as they are, and extra arguments are dropped. A value
		// containing a later mark such as <1> is replaced too. format("<0> of <1>", "3\t5") gives
		// "3 of 5".
		String[] values = split(args, "\t", true);
		for (int i = 0; i < values.length; i++) {
			template = replace(template, "<" + i + ">", values[i]);
		}
		return template;
	}

	/** Replaces every occurrence of from with to. */
	public static String replace(String text, String from, String to) {
		StringBuilder out = new StringBuilder();
		int start = 0;
		int found;
		while ((found = text.indexOf(from, start)) >= 0) {
			out.append(text, start, found).append(to);
			start = found + from.length();
		}
		return out.append(text.substring(start)).toString();
	}

	public static String pad(String text, char fill) {
		return pad(text, 2, fill);
	}

	/** Pads the text on the left with fill up to width characters. */
	public static String pad(String text, int width, char fill) {
		StringBuilder out = new StringBuilder();
		// Longer text is not cut. pad("7", '0') gives "07".
		for (int i = text.length(); i < width; i++) {
			out.append(fill);
		}
		return out.append(text).toString();
	}

	/** The lines of a text file of the archive. */
	public static String[] readLines(FileArchive archive, String name) throws IOException {
		InputStream stream = archive.open(name);
		try {
			return split(decodeString(DataStream.readAll(stream)), "\n");
		} finally {
			stream.close();
		}
	}

	public static String decodeString(byte[] data) {
		// Bytes that are not valid UTF-8 become the replacement character.
		return new String(data, StandardCharsets.UTF_8);
	}
}
