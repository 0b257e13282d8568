package ralrarex.android.util;

import java.util.HashMap;
import java.util.Locale;

import app.records.IntTable;

/** The device language, and the English text of the game's Japanese strings from the string table. */
public final class LocaleUtil {
	private static String[] source;
	private static HashMap<String, String> table = new HashMap<String, String>();

	public static boolean isJapanese() {
		return "ja".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isEnglish() {
		return !isJapanese();
	}

	/** The text in the device's language: strtbl.txt lines are "Japanese\tEnglish". */
	public static String translate(String text) {
		if (isJapanese() || text == null || IntTable.nameTable == null) {
			return text;
		}
		if (source != IntTable.nameTable) {
			table.clear();
			for (String line : IntTable.nameTable) {
				String[] pair = StringUtil.split(line, "\t", true);
				if (pair.length > 1) {
					table.put(pair[0], pair[1]);
				}
			}
			source = IntTable.nameTable;
		}
		String english = table.get(text);
		if (english == null && text.indexOf('\n') >= 0) {
			// A text of several lines: each line as the table gives it.
			String[] lines = StringUtil.split(text, "\n", true);
			StringBuilder out = new StringBuilder(translate(lines[0]));
			for (int i = 1; i < lines.length; i++) {
				out.append('\n').append(translate(lines[i]));
			}
			return out.toString();
		}
		int space = text.lastIndexOf(' ');
		if (english == null && space > 0 && text.substring(space + 1).matches("\\d+/\\d+")) {
			// A title with its page number: the title as the table gives it, with its space or without.
			String title = table.get(text.substring(0, space + 1));
			return title != null ? title + text.substring(space + 1) : translate(text.substring(0, space)) + text.substring(space);
		}
		return english != null ? english : text;
	}
}
